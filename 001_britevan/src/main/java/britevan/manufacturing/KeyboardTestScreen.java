/*
 * Shows a manufacturing keyboard test: counts every key press, soft-menu button press and
 * scroll-wheel movement in a KeyboardTestModel, and repaints a panel listing those counts.
 * installScreen builds the model, then the panel and menus that read it, and routes key events to
 * the model through a KeyboardTestKeyManager; uninstallScreen undoes the key and wheel hooks.
 * Model reads a binary triangle mesh into 16.16 fixed-point vertices. Renderer rotates, projects,
 * depth-sorts and flat-shades that mesh. The panel can spin it by the accumulated wheel rotation
 * next to a pie meter showing the same value.
 */
package britevan.manufacturing;

import britevan.gui.BorderWrapper;
import britevan.gui.FixedPanel;
import britevan.gui.GlobalKeyManager;
import britevan.gui.Screen;
import britevan.gui.ScreenManager;
import britevan.gui.analyzer.TraceAnalyzer;
import britevan.gui.menu.Menu;
import britevan.gui.menu.MenuItem;
import britevan.gui.menu.PushButton;
import britevan.gui.wheel.ScrollWheelEvent;
import britevan.gui.wheel.ScrollWheelListener;
import britevan.gui.wheel.ScrollWheelManager;
import britevan.util.Arrays;
import britevan.util.Comparator;
import britevan.util.FastMath;
import britevan.util.LogManager;
import britevan.util.Logger;
import britevan.util.Text;
import britevan.util.Timer;

import java.awt.Color;
import java.awt.Font;
import java.awt.Graphics;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.io.DataInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.URL;

import javax.swing.JComponent;

/**
 * Screen for the keyboard test, and the scroll-wheel listener that feeds wheel movement into the
 * shared model.
 */
public class KeyboardTestScreen extends Screen implements ScrollWheelListener {
   private final static Logger logger = LogManager.getLogger(KeyboardTestScreen.class);

   private KeyboardTestPanel keyboardTestPanel;
   private KeyboardTestModel model;

   /**
    * The model is created before the panel and the menus because both read its counters as they
    * are built. Any model property change repaints the panel, so counters shown on screen follow
    * each press.
    */
   public void installScreen(ScreenManager sman) {
      super.installScreen(sman);
      model = new KeyboardTestModel();
      installTestPanel();
      
      model.registerPropertyChangedListener(new PropertyChangeListener() {
            public void propertyChange(PropertyChangeEvent evt) {
               keyboardTestPanel.repaint();
            }
         } );

      sman.installLeftMenu(createLeftMenu());
      sman.installRightMenu(createRightMenu());

      // Key events go to the model through this key manager until uninstallScreen replaces it.
      GlobalKeyManager.registerInstance(new KeyboardTestKeyManager(sman, model));
      ScrollWheelManager.instance().addScrollWheelListener(this);
   }

   /**
    * Undoes the wheel listener and key manager set up in installScreen, before the base class
    * tears down the screen.
    */
   public void uninstallScreen(ScreenManager sman) {
      ScrollWheelManager.instance().removeScrollWheelListener(this);
      // Installs a fresh manager made for this screen manager, so keys stop reaching this screen's
      // model.
      GlobalKeyManager.registerInstance(GlobalKeyManager.makeInstance(sman));
      super.uninstallScreen(sman);
   }

   public KeyboardTestModel getModel() {
      return model;
   }

   /**
    * Wraps the panel in the chart border used by the trace analyzer and makes it the screen's
    * display.
    */
   private void installTestPanel() {
      keyboardTestPanel = new KeyboardTestPanel(this);
      getScreenManager().installDisplay(new BorderWrapper(keyboardTestPanel, TraceAnalyzer.getChartBorder(), true));
   }

   /**
    * Seven push buttons, each labelled "Button i" with that soft key's current count on a second
    * line. Every listener gets the same buttons array, so it can relabel its own button by index.
    * The array is only fully filled after the loop, but clicks come later.
    */
   Menu createRightMenu() {
      MenuItem[] buttons = new MenuItem[7];

      for (int i = 0; i < 7; i++) {
         buttons[i] = new PushButton("Button " + i + "\n" + model.getSoftRightKey(i), "", new RightActionListener(i, buttons, model));
      }

      return new Menu(Text.Keyboard_Test, buttons);
   }

   /**
    * Same layout as the right menu but with the left soft-key counters and an empty title.
    */
   Menu createLeftMenu() {
      MenuItem[] buttons = new MenuItem[7];

      for (int i = 0; i < 7; i++) {
         buttons[i] = new PushButton("Button " + i + "\n" + model.getSoftLeftKey(i), "", new LeftActionListener(i, buttons, model));
      }

      return new Menu("", buttons);
   }

   /**
    * The unit count changes only on a nonzero unit move, while the raw wheel rotation is added on
    * every event. The panel's pie meter and logo angle use the rotation total.
    */
   public void scrollWheelMoved(ScrollWheelEvent event) {
      int unitsMoved = event.getUnitsMoved();
      if (unitsMoved != 0) {
         model.setScrollWheelCount(model.getScrollWheelCount() + unitsMoved);
      }
      model.setScrollWheelRotation(model.getScrollWheelRotation() + event.getWheelRotation());
   }

   public void scrollWheelMoveComplete() {
   }

   /**
    * Shared state for the soft-key listeners: the button index, the menu's button array and the
    * model whose counter it bumps.
    */
   private static abstract class KeyboardTestActionListener implements ActionListener {
      int index;
      MenuItem[] buttons;
      KeyboardTestModel model;

      public KeyboardTestActionListener(int i, MenuItem[] mi, KeyboardTestModel m) {
         index = i;
         buttons = mi;
         model = m;
      }

      public abstract void actionPerformed(ActionEvent e);
   }

   private static class LeftActionListener extends KeyboardTestActionListener {
      public LeftActionListener(int i, MenuItem[] mi, KeyboardTestModel m) {
         super(i, mi, m);
      }

      /**
       * Increments the counter first so the new label shows the updated value.
       */
      public void actionPerformed(ActionEvent e) {
         model.incrementSoftLeftKey(index);
         buttons[index].setText("Button " + index + "\n" + model.getSoftLeftKey(index));
      }
   }

   private static class RightActionListener extends KeyboardTestActionListener {
      public RightActionListener(int i, MenuItem[] mi, KeyboardTestModel m) {
         super(i, mi, m);
      }

      public void actionPerformed(ActionEvent e) {
         model.incrementSoftRightKey(index);
         buttons[index].setText("Button " + index + "\n" + model.getSoftRightKey(index));
      }
   }


   /**
    * Raised by Model.load for a missing resource, a bad header, a negative count or an I/O
    * failure.
    */
   public static class ModelLoadException extends Exception {
      public ModelLoadException(String message) {

         super(message);
      }
   }

   /**
    * Triangle mesh held in 16.16 fixed point. patches holds three vertex indices per triangle;
    * vertices holds x, y, z per vertex.
    */
   public static class Model {
      public static final String AGILENT_LOGO_MODEL = "/agilent-logo.e3d";

      public int[] vertices;    
      public int[] patches;    

      /**
       * Loads a model from an e3d file.
       */
      public static Model load(String modelName) throws ModelLoadException {
         if (logger.isDebugEnabled()) {
            logger.debug("load() Loading model " + modelName); 
         }

         // The name is resolved as a classpath resource, so a leading slash makes it absolute.
         URL url = Model.class.getResource(modelName);
         if (url == null) {
             throw new ModelLoadException("Model not found: " + modelName);
         } 

         InputStream is = null;
         Model model = null;

         // The file is read in big-endian order through DataInputStream: four magic bytes, the
         // triangle count, three ints per triangle, the vertex count, then three floats per
         // vertex.
         try {
             is = url.openStream();
             DataInputStream dis = new DataInputStream(is);

             byte[] magic = new byte[4];
             if (dis.read(magic) < 0 || !"e3d1".equals(new String(magic))) {
               throw new ModelLoadException("Invalid file format");
             }

             // A negative count is rejected before it is used as an array size.
             int npatches = dis.readInt();
             if (npatches < 0) {
               throw new ModelLoadException("Num patches < 0");
             }

             if (logger.isDebugEnabled()) {
               logger.debug("load() " + npatches + " patches"); 
             }
             // Each entry is a vertex index. Renderer multiplies it by 3 to find that vertex's x
             // in the vertices array.
             int[] patches = new int[npatches*3];
             for (int i=0; i<patches.length; i++) {
                 patches[i] = dis.readInt();
             }

             int nvertices = dis.readInt();
             if (nvertices < 0) {
               throw new ModelLoadException("Num vectors < 0");
             }

             if (logger.isDebugEnabled()) {
               logger.debug("load() " + nvertices + " vertices"); 
             }
             int[] vertices = new int[nvertices * 3];
             for (int i=0; i<vertices.length; i++) {
                 float f = dis.readFloat();
                 // Converts to 16.16 fixed point, truncating toward zero. For example 1.5f becomes
                 // 98304 and -0.25f becomes -16384.
                 vertices[i] = (int) (f * 65536);
             }

             model = new Model();
             model.patches = patches;
             model.vertices = vertices;
       
             if (logger.isDebugEnabled()) {
               logger.debug("load() Model loaded."); 
             }
         } catch (IOException ex) { 
             // I/O errors, including a file that ends early, are rethrown as ModelLoadException.
             throw new ModelLoadException("IO error: " + ex);
         } finally {
             try {
                 is.close();
             } catch (Exception ex) {
                 // IGNORE
             }
         }

         return model;
      }
   }

   /**
    * Draws a Model in 16.16 fixed point. Callers must call setRotation, then processModel, then
    * render, because processModel rotates a private copy of the mesh and render projects that copy
    * in place.
    */
   public static class Renderer {
      private int[] vertices;
      private int[] patches;
      private int nPatches;
      private int rx, ry, rz;

      private final Timer process1Timer = new Timer("Renderer/process1");
      private final Timer rotateTimer = new Timer("Renderer/rotate");
      private final Timer projectTimer = new Timer("Renderer/project");
      private final Timer depthSortTimer = new Timer("Renderer/depthSort");
      private final Timer drawTimer = new Timer("Renderer/draw");

      public Renderer() {
      }

      public void setRotation(int rx, int ry, int rz) {
         this.rx = rx;
         this.ry = ry;
         this.rz = rz;
      }

      /**
       * Copies the model's arrays into the renderer's own arrays, reallocating only when a length
       * changes, so the rotation below never alters the Model itself. The copy is then rotated by
       * the angles last passed to setRotation.
       */
      public void processModel(Model model) {
         process1Timer.start();
         if (vertices == null || vertices.length != model.vertices.length) {
            vertices = new int[model.vertices.length];
         }
         System.arraycopy(model.vertices, 0, vertices, 0, vertices.length);
     
         if (patches == null || patches.length != model.patches.length) {
            patches = new int[model.patches.length];
         }
         nPatches = patches.length / 3;
         System.arraycopy(model.patches, 0, patches, 0, patches.length);
         process1Timer.stop();

         rotateTimer.start();
         rotateVertices(vertices, rx, ry, rz);
         rotateTimer.stop();
      }

      /**
       * Each call projects the vertices in place. Calling render twice without processModel in
       * between would project already-projected coordinates.
       */
      public void render(Graphics g, final int x, final int y, final int width, final int height) {
         final int fixedViewerDistance = 196608;   // 3x
         final int fixedZOffset = -262144;         // -4x

         projectTimer.start();
         // Shifts every vertex 4.0 units along z, then divides by that z. With z = 0, a vertex x
         // of 65536 gives 65536 * 196608 / -262144 = -49152.
         project(vertices, fixedZOffset, fixedViewerDistance);
         projectTimer.stop();

         depthSortTimer.start();
         // Triangles are ordered by their average projected z, smallest first, and drawn in that
         // order, so later triangles paint over earlier ones.
         Integer[] patchOrder = new Integer[nPatches];
         for (int i = 0; i < patchOrder.length; i++) { patchOrder[i] = new Integer(i); }
         Arrays.sort(patchOrder, new Comparator() {
                public int compare(Object oa, Object ob) {
                   int a = ((Integer) oa).intValue();
                   int b = ((Integer) ob).intValue();
                   int za = coordAvg(patches, vertices, a, 2);
                   int zb = coordAvg(patches, vertices, b, 2);
                   return za < zb ? -1 : za > zb ? 1 : 0;
                }
             });
         depthSortTimer.stop();

         drawTimer.start();
         Color initC = g.getColor();
         int[] xs = new int[3];
         int[] ys = new int[3];
         // Fixed-point units per pixel. For a 64x64 area, scale is 196608 / 64 = 3072, so the
         // projected x of -49152 lands 16 pixels left of the centre.
         final int scale = fixedViewerDistance / Math.min(width, height);
         Vec3i[] norm = new Vec3i[] { new Vec3i(), new Vec3i(), new Vec3i() };
         
         // The light direction is normalized once, so each triangle's shade depends only on its
         // unit normal.
         Vec3i lightDir = new Vec3i(-256, 200, -400);
         lightDir.normalize();

         for (int j=0; j<patchOrder.length; j++) {
            int p = patchOrder[j].intValue();
            int pOffset = p*3;
            for (int i=0; i<3; i++) {
               // Vertex index times 3 gives that vertex's x offset in the vertices array.
               int offset = patches[pOffset + i]*3;
               norm[i].x = vertices[offset + 0];
               norm[i].y = vertices[offset + 1];
               norm[i].z = vertices[offset + 2];

               xs[i] = (x + width/2 + vertices[offset + 0] / scale);
               // Screen y grows downward, so projected y is subtracted to keep positive y pointing
               // up.
               ys[i] = (y + height/2 - vertices[offset + 1] / scale);
            }
            Vec3i n = Vec3i.normal(norm[0], norm[1], norm[2]);
            // Brightness offset from the normal's dot product with the light. A dot of 65536 gives
            // l = 16, a dot of 0 gives 56, and a dot of -65536 gives 96.
            int l =  ((65536 - n.dot(lightDir)) * 40 >> 16) + 16;

            int br = 0;
            int bg = 153;
            int bb = 204;

            // Adds the same offset to a fixed base colour and clamps each channel. With l = 56 the
            // colour is (56, 209, 255), since 204 + 56 is clamped to 255.
            Color c = new Color(boundUint8(br + l), boundUint8(bg + l), boundUint8(bb + l));
            g.setColor(c);
            g.fillPolygon(xs, ys, 3);
         }
         drawTimer.stop();

         // Restores the caller's colour so later drawing is unaffected.
         g.setColor(initC);
      }

      /**
       * Perspective divide in place. x and y become x * depth / z, and z keeps the offset value
       * for the depth sort. Products are taken in long so 16.16 values do not overflow before the
       * divide.
       */
      private void project(int[] vectors, int zOffs, int depth) {
         for (int offset = 0; offset < vectors.length; offset+=3) {
            int x = vectors[offset + 0];
            int y = vectors[offset + 1];
            int z = vectors[offset + 2] + zOffs;

            int projX = (int) ((long) x * depth / z);
            int projY = (int) ((long) y * depth / z);

            vectors[offset + 0] = projX;   // x
            vectors[offset + 1] = projY;   // y
            vectors[offset + 2] = z;       // z
         }
      }

      /**
       * Rotates every vertex in place about x, then about the result's y, then about z. Sines and
       * cosines are taken once, outside the loop. Each product is widened to long and shifted
       * right by 16 to stay in 16.16.
       */
      private void rotateVertices(int[] vectors,
                                  int rotx,
                                  int roty,
                                  int rotz) {
         int sinx = FastMath.sin(rotx);
         int siny = FastMath.sin(roty);
         int sinz = FastMath.sin(rotz);
         int cosx = FastMath.cos(rotx);
         int cosy = FastMath.cos(roty);
         int cosz = FastMath.cos(rotz);

         for (int offset = 0; offset < vectors.length; offset += 3) {
            int x = vectors[offset + 0];
            int y = vectors[offset + 1];
            int z = vectors[offset + 2];
 
            int y1 = ((int) ((long) z * sinx >> 16)) + ((int) ((long) y * cosx >> 16));
            int z1 = ((int) ((long) z * cosx >> 16)) - ((int) ((long) y * sinx >> 16));

            int x2 = ((int) ((long) x * cosy >> 16)) - ((int) ((long) z1 * siny >> 16));
            int z2 = ((int) ((long) x * siny >> 16)) + ((int) ((long) z1 * cosy >> 16));

            int x3 = ((int) ((long) x2 * cosz >> 16)) + ((int) ((long) y1 * sinz >> 16));
            int y3 = ((int) ((long) -x2 * sinz >> 16)) + ((int) ((long) y1 * cosz >> 16));

            vectors[offset + 0] = x3;
            vectors[offset + 1] = y3;
            vectors[offset + 2] = z2;
         }
      }

      /**
       * Mean of one coordinate (0 = x, 1 = y, 2 = z) over a triangle's three vertices. The integer
       * division truncates toward zero.
       */
      private int coordAvg(int[] patches, int[] vertices, int patch, int coord) {
         int avg = 0;
         int offset = patch * 3;
         return (avg + vertices[patches[offset+0] * 3 + coord]
                     + vertices[patches[offset+1] * 3 + coord]
                     + vertices[patches[offset+2] * 3 + coord]) / 3;
      }

      /**
       * Clamps a channel into 0..255 so Color accepts it. For example, 260 becomes 255 and -5
       * becomes 0.
       */
      private static int boundUint8(int n) {
         return n < 0 ? 0 : n > 255 ? 255 : n;
      }

      /**
       * Mutable 16.16 fixed-point vector used for triangle normals and the light direction. cross
       * and normalize change this vector in place.
       */
      public static class Vec3i {
         int x, y, z;

         public Vec3i() {
         }

         public Vec3i(int i, int j, int k) {
            x = i;
            y = j;
            z = k;
         }

         /**
          * The unit normal of the triangle p1, p2, p3, from the cross product of its two edges
          * from p1.
          */
         public static Vec3i normal(Vec3i p1, Vec3i p2, Vec3i p3) {
            Vec3i e1 = p2.sub(p1);
            Vec3i e2 = p3.sub(p1);
            e1.cross(e2);

            // A degenerate triangle gives a zero cross product. It is returned as is, because
            // normalize would divide by a zero length.
            if (e1.x == 0 && e1.y == 0 && e1.z == 0) {
               return e1;
            }

            e1.normalize();
            return e1;
         }

         /**
          * Replaces this vector with this × o. Each product is widened to long and shifted back to
          * 16.16.
          */
         public void cross(Vec3i o) {
            int tx = ((int) ((long) y * o.z >> 16)) - ((int) ((long) o.y * z >> 16));
            int ty = ((int) ((long) z * o.x >> 16)) - ((int) ((long) o.z * x >> 16));
            int tz = ((int) ((long) x * o.y >> 16)) - ((int) ((long) o.x * y >> 16));
            x = tx;
            y = ty;
            z = tz;
         }

         public int dot(Vec3i o) {
            return ((int) ((long) x * o.x >> 16)) +
                   ((int) ((long) y * o.y >> 16)) +
                   ((int) ((long) z * o.z >> 16));
         }

         public Vec3i sub(Vec3i o) {
            return new Vec3i(x - o.x, y - o.y, z - o.z);
         }

         /**
          * Divides each component by the vector's length, with the sum of squares and the root
          * both in 16.16.
          */
         public void normalize() {
            int norm = FastMath.fp1616sqrt(((int) ((long) x * x >> 16)) +
                                          ((int) ((long) y * y >> 16)) +
                                          ((int) ((long) z * z >> 16)));
            x = FastMath.fp1616div(x, norm);
            y = FastMath.fp1616div(y, norm);
            z = FastMath.fp1616div(z, norm);
         }

         public String toString() {
            return "<" + x + "," + y + "," + z + ">";
         }
      }   // class Vec3i
   }   // class Renderer

   /**
    * Paints the model's counters as two label and value columns, plus a pie meter and an optional
    * spinning logo driven by the wheel rotation.
    */
   private static class KeyboardTestPanel extends JComponent {
      private Model logoModel;
      private Renderer renderer;
      private final KeyboardTestScreen screen;

      public KeyboardTestPanel(KeyboardTestScreen screen) {
         super();
         this.screen = screen;
         renderer = new Renderer();

         logoModel = null;
      }

      protected void paintComponent(Graphics g) {
         g.setColor(Color.white);
         g.setFont(FixedPanel.labelFont);

         // Moves the origin so the text rows starting at y = 0 clear the panel edge. All positions
         // below are relative to this shift.
         g.translate(20, 24);

         g.drawString("Preset",         0,  0);    g.drawString(screen.model.getPresetCount(),        150, 0);
         g.drawString("Backlight",      0,  20);   g.drawString(screen.model.getBacklightCount(),     150, 20);
         g.drawString("Help",           0,  40);   g.drawString(screen.model.getHelpCount(),          150, 40);
         g.drawString("Mode",           0,  80);   g.drawString(screen.model.getModeCount(),          150, 80);
         g.drawString("Save Data",      0,  100);  g.drawString(screen.model.getSaveDataCount(),      150, 100);
         g.drawString("Save State",     0,  120);  g.drawString(screen.model.getSaveStateCount(),     150, 120);
         g.drawString("System",         0,  140);  g.drawString(screen.model.getSystemCount(),        150, 140);
         g.drawString("Print Screen",   0,  160);  g.drawString(screen.model.getPrintScreenCount(),   150, 160);
         g.drawString("Recall State",   0,  180);  g.drawString(screen.model.getRecallStateCount(),   150, 180);

         g.drawString("Scroll Wheel",   0,  200);  g.drawString(String.valueOf(screen.model.getScrollWheelCount()),    150, 200);
         g.drawString("(rotation)",     80, 220);  g.drawString(String.valueOf(screen.model.getScrollWheelRotation()), 150, 220);
         // Pie meter range is 0 to 400 rotation units, drawn at the left of the scroll-wheel rows.
         drawPieMeter(g, 10, 210, 64, 64, 0, 400, screen.model.getScrollWheelRotation());

         // The logo is drawn only while a model is set.
         if (logoModel != null) {
            final int angleMin = 0;
            final int angleMax = 600;
            // Maps wheel rotation to a renderer angle. Rotation 0 gives 1638 and rotation 600
            // gives 32768 + 1638 = 34406. The same angle is applied about x and y.
            int angle = (screen.model.getScrollWheelRotation() - angleMin) * 32768 / (angleMax - angleMin) + angleMin + 1638;
            renderer.setRotation(angle, angle, 0);

            renderer.processModel(logoModel);
            renderer.render(g, 90, 210, 64, 64);
         }

         // Number keys 0 to 9 occupy one 20-pixel row each in the right columns, read from the
         // model's count array by index.
         for (int i = 0; i < 10; i++) {
            g.drawString("Key " + i,        250, i * 20);    g.drawString(String.valueOf(screen.model.getNumberKeyCount()[i]),   375, i * 20);
         }

         g.drawString("Key .",      250, 200);   g.drawString(screen.model.getDotCount(),          375, 200);
         g.drawString("Backspace",  250, 220);   g.drawString(screen.model.getBackSpaceCount(),    375, 220);
         g.drawString("Up Arrow",   250, 240);   g.drawString(screen.model.getUpArrowCount(),      375, 240);
         g.drawString("Down Arrow", 250, 260);   g.drawString(screen.model.getDownArrowCount(),    375, 260);

         g.setFont(new Font("SansSerif", Font.BOLD, 20));
         g.setColor(Color.yellow);
         g.drawString("Esc to exit", 30, 300);
      }

      /**
       * Filled circle with a centre dot and a yellow needle whose direction follows value within
       * min..max. The needle length is half the width.
       */
      private void drawPieMeter(Graphics g, int x, int y, int width, int height, int min, int max, int value) {
         final Color initC = g.getColor();
         g.setColor(new Color(92, 92, 192));
         g.fillOval(x, y, width, height);
         g.setColor(Color.lightGray);
         g.drawOval(x, y, width, height);
         int yc = y + height / 2;
         int xc = x + width / 2;
         g.fillOval(xc - 1, yc - 1, 2, 2);
         
         {
            // With min 0 and max 400, value 0 gives -8192, value 200 gives 8192 and value 400
            // gives 24576.
            int angle3 = (value - min) * 32768 / (max - min) + min - 8192;
            // The cosine and sine are 16.16 values, so shifting right by 16 after multiplying by
            // the radius gives pixel offsets.
            int x2 = FastMath.cos(angle3) * (width / 2) >> 16;
            int y2 = FastMath.sin(angle3) * (width / 2) >> 16;
         
            g.setColor(Color.yellow);
            // Translates to the centre so the needle starts at (0, 0), then translates back so
            // later drawing keeps the original origin.
            g.translate(xc, yc);
            g.drawLine(0, 0, x2, y2);
            g.translate(-xc, -yc);
         }
         g.setColor(initC);
      }
   }

}
