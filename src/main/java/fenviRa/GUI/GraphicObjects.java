package fenviRa.GUI;

import java.awt.Color;
import java.awt.Component;
import java.awt.Graphics;

import javax.swing.Icon;

/**
 * Small graphic objects for the panels: RoundIcon is the filled dot that FeaturePanel puts on its
 * monitor, plot and record toggles.
 */
public class GraphicObjects {

    public static class RoundIcon implements Icon {
        Color color;
        int size = 12;

        public RoundIcon(Color c) {
            color = c;
        }

        public Color getColor() {
            return color;
        }

        @Override
        public void paintIcon(Component c, Graphics g, int x, int y) {
            g.setColor(color);
            g.fillOval(x, y, size, size);
        }

        @Override
        public int getIconWidth() {
            return size;
        }

        @Override
        public int getIconHeight() {
            return size;
        }
    }
}
