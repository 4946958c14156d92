/*
 * Stand-in for the test set's frame buffer /dev/fb0, which these machines lack. It makes /dev/fb0
 * a named pipe (refusing when /dev/fb0 exists and is not one) and, each time a reader opens it,
 * writes the top-left 640 x 480 pixels of the X display ($DISPLAY, through java.awt.Robot) as
 * little-endian RGB565: 614,400 bytes, as PrintScreenMessageScreen reads the test set's display.
 * It removes the pipe when it ends. Start it as root, on the GUI's display, before the GUI:
 *     java stubs/framebuffer/FrameBuffer.java [PATH]
 */
import java.awt.Rectangle;
import java.awt.Robot;
import java.awt.image.BufferedImage;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.nio.file.Files;
import java.nio.file.LinkOption;
import java.nio.file.Path;
import java.nio.file.Paths;

public class FrameBuffer {

    private static final int WIDTH = 640;
    private static final int HEIGHT = 480;

    public static void main(String[] args) throws Exception {
        final Path pipe = Paths.get(args.length > 0 ? args[0] : "/dev/fb0");
        if (Files.exists(pipe, LinkOption.NOFOLLOW_LINKS) && !isPipe(pipe)) {
            System.err.println("FrameBuffer: " + pipe + " exists and is not a named pipe; leaving it alone");
            System.exit(1);
        }
        if (!Files.exists(pipe, LinkOption.NOFOLLOW_LINKS)
                && new ProcessBuilder("mkfifo", pipe.toString()).inheritIO().start().waitFor() != 0) {
            System.exit(1);
        }
        Runtime.getRuntime().addShutdownHook(new Thread(() -> pipe.toFile().delete()));
        Robot robot = new Robot();
        System.out.println("FrameBuffer: " + pipe + " shows the display's top-left " + WIDTH + " x " + HEIGHT);
        // Each reader gets one frame captured when it opens the pipe, then end of file; unlike a
        // Linux frame buffer device, it cannot seek or mmap.
        while (true) {
            // Opening blocks until a reader opens the pipe.
            try (OutputStream out = new FileOutputStream(pipe.toFile())) {
                out.write(frame(robot.createScreenCapture(new Rectangle(0, 0, WIDTH, HEIGHT))));
            } catch (IOException e) {
                // The reader closed the pipe before it took the whole frame.
            }
        }
    }

    private static boolean isPipe(Path path) throws IOException {
        return ((Integer) Files.getAttribute(path, "unix:mode", LinkOption.NOFOLLOW_LINKS) & 0170000) == 0010000;
    }

    private static byte[] frame(BufferedImage shot) {
        byte[] frame = new byte[WIDTH * HEIGHT * 2];
        int i = 0;
        for (int y = 0; y < HEIGHT; y++) {
            for (int x = 0; x < WIDTH; x++) {
                int rgb = shot.getRGB(x, y);
                int pixel = ((rgb >> 8) & 0xf800) | ((rgb >> 5) & 0x07e0) | ((rgb >> 3) & 0x001f);
                frame[i++] = (byte) pixel;
                frame[i++] = (byte) (pixel >> 8);
            }
        }
        return frame;
    }
}
