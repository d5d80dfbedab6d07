import java.awt.Color;
import java.awt.Cursor;
import java.awt.Desktop;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.net.URI;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.swing.JLabel;

/**
 * A label that shows a URL and opens the URL it shows in the desktop's browser when clicked.
 */
public class JLinkLabel extends JLabel {
    public JLinkLabel(String url) {
        super(url);
        setForeground(Color.BLUE);
        setCursor(Cursor.getPredefinedCursor(Cursor.HAND_CURSOR));
        addMouseListener(new MouseAdapter() {
            @Override
            public void mouseClicked(MouseEvent e) {
                try {
                    if (Desktop.isDesktopSupported() && Desktop.getDesktop().isSupported(Desktop.Action.BROWSE))
                        Desktop.getDesktop().browse(new URI(getText()));
                    else // no desktop support in the JDK (no GNOME libraries): the freedesktop opener
                        new ProcessBuilder("xdg-open", getText()).start();
                } catch (Exception ex) {
                    Logger.getLogger(JLinkLabel.class.getName()).log(Level.SEVERE, null, ex);
                }
            }
        });
    }
}
