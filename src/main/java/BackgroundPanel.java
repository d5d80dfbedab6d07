import java.awt.Color;
import java.awt.Graphics;

import javax.swing.JPanel;

/**
 * The panel behind the wizard's step list; it paints a plain background of its own.
 */
public class BackgroundPanel extends JPanel {
    @Override
    protected void paintComponent(Graphics g) {
        g.setColor(Color.WHITE);
        g.fillRect(0, 0, getWidth(), getHeight());
    }
}
