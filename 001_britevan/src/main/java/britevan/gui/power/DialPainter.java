package britevan.gui.power;

import britevan.util.FastMath;
import britevan.util.Timer;

import java.awt.Color;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.Image;
import java.awt.Point;
import java.awt.image.MemoryImageSource;

/**
 * Renders a shaded arc dial into an off-screen pixel buffer and reuses that image until a
 * geometry, color or size setter marks it dirty.
 */
final class DialPainter
{
  /**
   * Set this system property to disable this code. This is essential to 
   * isolate problems with the paint or rendering code.
   * <pre>
   * Valid values are "true" or "false" (default).
   * </pre>
   */
  private static final boolean disablePaint =
    "true".equals( System.getProperty( "DialPainter.disablePaint" ) );

  // --- fields to control dial rendering ----------------------
  private int[]          arcPoints;
  private int[]          arcColors;
  private int            radMaj;
  private int            radMin;
  private Point          center  = new Point();
  private Dimension      size    = new Dimension();

  /// --- fields for rendering the arc ----------------
  private int[]          pix;               // current pixel map
  private Image          renderedImage;
  private boolean        dirty           = true;
  private int            startPointX;
  private int            startPointY;
  private int            stopPointX;
  private int            stopPointY;
  private int            angStart;
  private int            angStop;

  // --- fields for performance measurements --------------
  private final Timer    renderTimer     = new Timer( "DialPainter/render" );

  // --- public void --------------
  public void setArcAngles( final int[] arcPoints )
  {
    // Changes are detected by element comparison, so passing an equal array does not force a
    // re-render; a null argument or a first call always counts as different.
    boolean different = false;
    if( arcPoints == null || this.arcPoints == null ||
        arcPoints.length != this.arcPoints.length ) {
      different = true;
    }

    if( !different ) { // check the full set.
      for( int idx = 0 ; idx < arcPoints.length ; ++idx ) {
        if( arcPoints[ idx ] != this.arcPoints[ idx ] ) {
          different = true;
          break;
        }
      }
    }

    if( different ) {
      // The array is kept by reference, so changing it afterwards without calling this again does
      // not mark the dial dirty.
      this.arcPoints = arcPoints;
      markDirty();
    }
  }

  public void setArcColors( final Color[] colors )
  {
    // Colors are stored as packed ARGB ints; unlike the other setters this always marks dirty,
    // even when the colors are unchanged.
    this.arcColors = new int[ colors.length ];
    for( int idx = 0 ; idx < colors.length ; ++idx ) {
      this.arcColors[ idx ] = colors[ idx ].getRGB();
    }
    markDirty();
  }

  public void setMajorRadius( final int radMaj )
  {
    if( radMaj != this.radMaj ) {
      this.radMaj = radMaj;
      markDirty();
    }
  }

  public void setMinorRadius( final int radMin )
  {
    if( radMin != this.radMin ) {
      this.radMin = radMin;
      markDirty();
    }
  }

  public void setCenter( final int x, final int y )
  {
    if( x != this.center.x || y != this.center.y ) {
      this.center.x = x;
      this.center.y = y;
      markDirty();
    }
  }

  private void markDirty()
  { this.dirty = true; }

  /**
   * Paint the arc dial.
   * @param g The graphics associated with the Component that 
   *          contains the arc dial.
   * @param width the width of the dial. This can possibly be larger
   *          than the component width.
   * @param height The height of the dial. This can possible be larger
   *          than the component height.
   * @param c A component suitable for generating the memory image
   *          used in display.
   */
  public void paint( Graphics g, int width, int height, Component c )
  {
    // A size change also invalidates the image, because the pixel buffer length depends on width
    // times height.
    if( width != this.size.width || height != this.size.height ) {
      this.size.width = width;
      this.size.height = height;
      markDirty();
    }

    if( disablePaint ) { // debugging stuff.
      g.setColor( Color.black );
      g.fillRect( 0, 0, width, height );
      g.setColor( Color.red );
      g.drawLine( 0, 0, width, height );
      g.drawLine( 0, height - 1, width, 0 );
    }
    else {
      // The image is rebuilt only when something changed; otherwise the cached image is drawn as
      // it is.
      if( this.dirty ) {
        renderImage( c );
      }

      g.drawImage( this.renderedImage, 0, 0, null ); 
    }
  }

  // --- private void --------------
  private void renderImage( final Component c )
  {
    // The dirty flag is cleared before rendering, so a setter called during rendering still
    // triggers another render later.
    this.dirty = false;
    final int pixCount = size.width * size.height;

    // The buffer is reallocated only when the pixel count changes; otherwise it is zeroed, leaving
    // unpainted pixels fully transparent (alpha 0).
    if( this.pix == null || this.pix.length != pixCount ) {
      this.pix = new int[ pixCount ];
    }
    else { // erase old
      for( int idx = 0 ; idx < this.pix.length ; ++idx ) {
        this.pix[ idx ] = 0;
      }
    }

    renderTimer.start();
    renderArc();
    renderTimer.stop();

    // The last argument is the scan length, one row of width pixels per line.
    this.renderedImage = c.createImage( new MemoryImageSource(
      size.width, size.height, pix, 0, size.width ) );

    if( Timer.isEnabled() ) {
      renderTimer.dump();
    }
  }

  /**
   * Generate a power arc into the pixel map.
   */
  private void renderArc()
  {
    final int x = this.center.x;
    final int y = this.center.y;

    // start and stop angles of the arc
    angStart = this.arcPoints[ 0 ];
    // The first and last arc points bound the whole arc; the array needs at least one element.
    angStop  = this.arcPoints[ this.arcPoints.length - 1 ];

    // NOTE: sin & cos returns values representing (-2^16, 2^16)
    startPointX = FastMath.cos( angStart ) * this.radMaj >> 16;
    // FastMath results are scaled by 2^16, so shifting right 16 gives pixel offsets; for example
    // 32768 * 100 >> 16 = 50.
    startPointY = FastMath.sin( angStart ) * this.radMaj >> 16;
    stopPointX  = FastMath.cos( angStop  ) * this.radMaj >> 16;
    stopPointY  = FastMath.sin( angStop  ) * this.radMaj >> 16;

    // bracket in y to paint
    final int minY = Math.max( this.startPointY + y, this.stopPointY + y ) 
      + ( this.radMin + 1 );
    // The loop runs up to minY, clipped to the image height at maxY.
    final int maxY = this.size.height - 1;
    // The loop starts one ring width plus one above the top of the circle; botY must not be
    // negative, or the starting offset o points before the buffer.
    final int botY = y - this.radMaj - ( this.radMin + 1 );

    // bracket in a radius squared to paint
    final int bigR = this.radMaj - this.radMin;
    // Only pixels whose squared distance lies within (radMaj-radMin)^2 .. (radMaj+radMin)^2 can
    // touch the ring; for example radMaj 100 and radMin 10 give 8100 .. 12100.
    final int smallR = bigR * bigR;
    final int tinyR = this.radMaj + this.radMin;
    final int bighR = tinyR * tinyR;

    for( int py = botY, o = this.size.width * py ; py <= minY && py <= maxY ; ++py ) {
      final int dy = py - y;
      final int dy2 = dy * dy;
      for( int px = 0 ; px < this.size.width ; ++px, ++o ) {
        // ---- compute distance from the arc center.
        final int dx = px - x;
        final int r = dx * dx + dy2;
        if( r < smallR || r > bighR ) {
          continue;
        }
        else { // square root of the squared radius
          final int sr;
          if( r == 0 ) {
            sr = 0;
          }
          else {
            /// approximate the square root-------
            final int k = ( r + 1 ) >> 1;
            int kPW = ( k + r / k ) >> 1;
            int kP2PW = kPW; 
            kPW = ( kP2PW + r / kP2PW ) >> 1;
            kP2PW = kPW; 
            kPW = ( kP2PW + r / kP2PW ) >> 1;
            kP2PW = kPW; 
            kPW = ( kP2PW + r / kP2PW ) >> 1;
            kP2PW = kPW; 
            kPW = ( kP2PW + r / kP2PW ) >> 1;
            kP2PW = kPW; 
            kPW = ( kP2PW + r / kP2PW ) >> 1;
            kP2PW = kPW; 
            kPW = ( kP2PW + r / kP2PW ) >> 1;
            kP2PW = kPW; 
            kPW = ( kP2PW + r / kP2PW ) >> 1;
            kP2PW = kPW; 
            kPW = ( kP2PW + r / kP2PW ) >> 1;
            kP2PW = kPW; 
            kPW = ( kP2PW + r / kP2PW ) >> 1;
            kP2PW = kPW; 
            kPW = ( kP2PW + r / kP2PW ) >> 1;
            kP2PW = kPW; 
            sr = ( kP2PW + r / kP2PW ) >> 1;
          } 

          // radial offset from the arc's centerline
          final int a = ( sr - this.radMaj );
          // MIN_VALUE is the marker for "pixel not on the arc or its end caps".
          int distance = Integer.MIN_VALUE, ci  = 0x0; 
          final int angle = 
            FastMath.atan2( dy, dx ); 

          // ---- pick the color segment and distance -----------------
          if( angle >= angStart && angle <= angStop ) {
            ci = -1;
            for( int ii = 0 ; ii < this.arcPoints.length - 1 ; ++ii ) {
              if( angle >= this.arcPoints[ ii ] && 
                  angle <= this.arcPoints[ ii + 1 ] ) {
                ci = ii;
                break;
              }
            }

            /** 
             * the signed distance from the center of the arc.
             * A Radius of this.radMin (the width of the arc) is 0x10000.
             */
            distance = a * ( 65536 / this.radMin );
          }
          else if( ( distance = 
                      distance( dx, dy, this.startPointX, this.startPointY ) ) <= 
                   this.radMin ) {
            ci = 0x0;
            distance *= 65536 / this.radMin;
          }
          else if( ( distance = 
                      distance( dx, dy, this.stopPointX, this.stopPointY ) ) <= 
                   this.radMin ) {
            distance *= 65536 / this.radMin; 
            ci = this.arcColors.length - 1;
          }
          else {
            distance = Integer.MIN_VALUE;
          }

          if( distance != Integer.MIN_VALUE ) {
            // shade the pixel; full brightest at 0.
            final int shade = 65536 - ( FastMath.cos( distance / 8 ) >> 2 );
            final int c = arcColors[ ci ];
            this.pix[ o ] = 
              ( 0xff << 24 ) | // fully opaque
              ( (         c        & 0xff ) * shade >> 16 ) | 
             (( ( (      c >>  8 ) & 0xff ) * shade >> 16 ) << 8 ) |
             (( ( (      c >> 16 ) & 0xff ) * shade >> 16 ) << 16 ); 
          }
        }
      } // end inner for
    } // end outer for
  }

  /**
   * Euclidean distance, rounded by FastMath.sqrt.
   */
  private static int distance( int fromX, int fromY, int toX, int toY )
  {
    final int dx = ( toX - fromX );
    final int dy = ( toY - fromY );
    return FastMath.sqrt( ( dx * dx + dy * dy ) );
  }
}
