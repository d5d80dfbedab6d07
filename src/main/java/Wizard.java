/*
 * Abstract step-by-step modal dialog: a subclass supplies each step's panel through getPanel and
 * gets the settings map in finish, and start builds and shows the dialog. A column on the left
 * lists every step title with the current one in bold, the current panel fills the centre, and the
 * navigation buttons sit along the bottom. Panels are created on first visit and cached, so
 * returning to a step shows the same panel with its state kept. setProblem lets a panel block Next
 * and Finish until it clears the problem.
 */
import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Cursor;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.Font;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyEvent;
import java.util.HashMap;
import java.util.Map;
import java.util.ResourceBundle;

import javax.swing.AbstractAction;
import javax.swing.BorderFactory;
import javax.swing.BoxLayout;
import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.KeyStroke;
import javax.swing.border.EmptyBorder;

public abstract class Wizard {

    String title;
    String[] panel_ids;
    String[] panel_titles;
    JPanel[] panel_users;
    JLabel[] steps_labels;
    String icon;

    /**
     * titles needs at least as many entries as ids, and the length of ids fixes the number of
     * steps.
     */
    public Wizard(String title, String[] ids, String[] titles, String icon) {
        this.title = title;
        panel_ids = ids;
        panel_titles = titles;
        panel_total = ids.length;
        panel_users = new JPanel[panel_total];
        steps_labels = new JLabel[panel_total];
        this.icon = icon;
    }

    /**
     * Called with the settings map when Finish is pressed, just before the dialog is disposed.
     */
    abstract void finish(Map settings);

    /**
     * Called the first time a step is shown; a non-null result is cached in panel_users and reused
     * on later visits.
     */
    abstract JPanel getPanel(String panelId, Map settings);
    /**
     * Preferred width in pixels of the steps column; its preferred height of 0 leaves the height
     * to the layout.
     */
    int STEPS_MARGIN = 200;
    private JDialog frame = new JDialog();
    private JPanel panel_main = new JPanel();
    private JPanel panel_user;
    /**
     * The same map is passed to every getPanel call and to finish.
     */
    private HashMap settings = new HashMap();
    /**
     * Index of the shown step, from 0 to panel_total - 1, changed only by the Next and Previous
     * listeners.
     */
    int panel_current = 0;
    int panel_total;
    JButton previous = new JButton(ResourceBundle.getBundle("WizardBundle").getString("< PREV"));
    JButton next = new JButton(ResourceBundle.getBundle("WizardBundle").getString("NEXT >"));
    JButton finish = new JButton(ResourceBundle.getBundle("WizardBundle").getString("FINISH"));
    JLabel label_user_title = new JLabel();
    JLabel problem_message = new JLabel();
    JPanel panel_container = new JPanel(new BorderLayout());
    String problem_reason;
    /**
     * Step that owns the remembered problem, or -1 for none. It starts at 0, so the first drawing
     * of step 0 calls setProblem(null), which enables Next (or Finish with one step) and resets it
     * to -1.
     */
    int problem_panel;

    public void setBusy(Boolean b) {
        if (b) {
            frame.setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));
        } else {
            frame.setCursor(Cursor.getPredefinedCursor(Cursor.DEFAULT_CURSOR));
        }
    }

    /**
     * A null reason clears the current step's problem and re-enables only the button for the
     * current position: finish on the last step, next otherwise. A non-null reason disables both
     * and remembers the step, so the problem is shown again on returning to it.
     */
    public void setProblem(String reason) {

        if (reason == null) {
            if (panel_current == panel_total - 1) {
                finish.setEnabled(true);
            } else {
                next.setEnabled(true);
            }
            problem_message.setVisible(false);

            // Only the current step's remembered problem is cleared; another step keeps its own.
            if (problem_panel == panel_current) {
                problem_reason = "";
                problem_panel = -1;
            }
        } else {
            problem_message.setText(reason);
            problem_message.setVisible(true);
            next.setEnabled(false);
            finish.setEnabled(false);

            // Only one problem is remembered at a time: a reason set on another step replaces this
            // one.
            problem_reason = reason;
            problem_panel = panel_current;
        }
    }

    /**
     * Derives both fonts from the first label, so it needs the labels that start creates.
     */
    private void setStepLabel() {
        Font fb = steps_labels[0].getFont().deriveFont(Font.BOLD);
        Font fp = steps_labels[0].getFont().deriveFont(Font.PLAIN);

        for (int i = 0; i < panel_total; i++) {
            if (i == panel_current) {
                steps_labels[i].setFont(fb);
            } else {
                steps_labels[i].setFont(fp);
            }
        }
    }

    /**
     * The new panel goes in at the old one's index, or is appended when the index is -1, so the
     * title label keeps its place above it.
     */
    private void drawUserPanel() {

        int i = CodeSignerUtil.getComponentIndex(panel_user);

        if (i != -1) {
            panel_container.remove(panel_user);
        }

        if (panel_users[panel_current] != null) {
            panel_user = panel_users[panel_current];
        } else {
            panel_user = getPanel(panel_ids[panel_current], settings);
            panel_users[panel_current] = panel_user;
        }

        label_user_title.setText("<html><b>" + panel_titles[panel_current] + "<b/><br/></html>");

        panel_container.add(panel_user, BorderLayout.CENTER, i);
        panel_user.setBorder(BorderFactory.createMatteBorder(1, 0, 0, 0, Color.black));
        setStepLabel();

        // E.g. a problem is set on step 1, the user goes back to step 0 and then forward again:
        // this call disables Next and shows the message once more.
        if (problem_panel == panel_current) {
            setProblem(problem_reason);
        }

        panel_main.revalidate();
        panel_main.repaint();
    }
    ActionListener al_finish = new ActionListener() {

        public void actionPerformed(ActionEvent e) {
            finish(settings);
            frame.dispose();
        }
    };
    /**
     * Reaching the last step disables Next and enables Finish, so Next can't move past the end.
     */
    ActionListener al_next = new ActionListener() {

        public void actionPerformed(ActionEvent e) {

            panel_current++;

            if (panel_current == panel_total - 1) {
                finish.setEnabled(true);
                next.setEnabled(false);
            }

            if (!previous.isEnabled()) {
                previous.setEnabled(true);
            }

            drawUserPanel();
        }
    };
    /**
     * The step reached is never the last, so Next is enabled and Finish disabled; the message
     * stays hidden unless drawUserPanel restores one stored for that step.
     */
    ActionListener al_previous = new ActionListener() {

        public void actionPerformed(ActionEvent e) {

            panel_current--;

            if (panel_current == 0) {
                previous.setEnabled(false);
            }

            if (finish.isEnabled()) {
                finish.setEnabled(false);
            }

            next.setEnabled(true);
            problem_message.setVisible(false);
            drawUserPanel();
        }
    };
    ActionListener al_cancel = new ActionListener() {

        public void actionPerformed(ActionEvent e) {
            frame.dispose();
        }
    };

    /**
     * As the dialog is application-modal, setVisible blocks until Finish, Cancel or the close
     * button disposes it.
     */
    public void start() {

        frame.setModalityType(java.awt.Dialog.ModalityType.APPLICATION_MODAL);

        // getResource runs on the concrete subclass, so a relative icon name is resolved against
        // that class's package.
        frame.setIconImage(frame.getToolkit().getImage(getClass().getResource(icon)));

        frame.setTitle(title);
        frame.setResizable(false);
        frame.setDefaultCloseOperation(JDialog.DISPOSE_ON_CLOSE);


        JPanel panel_steps = new BackgroundPanel();
        panel_steps.setLayout(new BorderLayout());

        JPanel panel_steps_list = new JPanel();

        JLabel label_panel_steps = new JLabel(ResourceBundle.getBundle("WizardBundle").getString("<HTML><B>STEPS<B/></HTML>"));

        label_panel_steps.setBorder(new EmptyBorder(5, 5, 5, 5));
        panel_steps.add(label_panel_steps, BorderLayout.PAGE_START);

        panel_steps_list.setBorder(BorderFactory.createMatteBorder(1, 0, 0, 0, Color.black));
        panel_steps_list.setLayout(new BoxLayout(panel_steps_list, BoxLayout.Y_AXIS));

        // The first label reads "1. " followed by the first title.
        for (int i = 0; i < panel_total; i++) {
            steps_labels[i] = new JLabel((i + 1) + ". " + panel_titles[i]);
            panel_steps_list.add(steps_labels[i]);
        }

        panel_steps.add(panel_steps_list, BorderLayout.CENTER);

        panel_steps.setPreferredSize(new Dimension(STEPS_MARGIN, 0));
        panel_steps_list.setBorder(BorderFactory.createCompoundBorder(BorderFactory.createMatteBorder(1, 0, 0, 0, Color.black), new EmptyBorder(5, 5, 5, 5)));

        panel_steps_list.setOpaque(false);

        JPanel panel_buttons = new JPanel(new FlowLayout(FlowLayout.RIGHT));

        JButton cancel = new JButton(ResourceBundle.getBundle("WizardBundle").getString("CANCEL"));

        previous.addActionListener(al_previous);
        next.addActionListener(al_next);
        cancel.addActionListener(al_cancel);
        finish.addActionListener(al_finish);

        panel_buttons.setBorder(BorderFactory.createMatteBorder(1, 0, 0, 0, Color.black));

        panel_buttons.add(problem_message);
        panel_buttons.add(previous);
        panel_buttons.add(next);
        panel_buttons.add(finish);
        panel_buttons.add(cancel);

        previous.setEnabled(false);
        // With a single step the first step is also the last.
        next.setEnabled(panel_total > 1);
        finish.setEnabled(panel_total == 1);

        problem_message.setForeground(Color.blue);

        //return_pressed
        finish.getInputMap(JComponent.WHEN_IN_FOCUSED_WINDOW).put(KeyStroke.getKeyStroke(KeyEvent.VK_ENTER, 0, false), "return_pressed");
        // Enter anywhere in the dialog is bound on both Finish and Next; each action clicks its
        // button only while it is enabled.
        finish.getActionMap().put("return_pressed", new AbstractAction() {

            public void actionPerformed(ActionEvent e) {
                if (finish.isEnabled()) {
                    finish.doClick();
                }
            }
        });

        next.getInputMap(JComponent.WHEN_IN_FOCUSED_WINDOW).put(KeyStroke.getKeyStroke(KeyEvent.VK_ENTER, 0, false), "return_pressed");
        next.getActionMap().put("return_pressed", new AbstractAction() {

            public void actionPerformed(ActionEvent e) {
                if (next.isEnabled()) {
                    next.doClick();
                }
            }
        });

        label_user_title.setBorder(new EmptyBorder(5, 5, 5, 5));

        panel_container.add(label_user_title, BorderLayout.PAGE_START);

        panel_main.setLayout(new BorderLayout());
        panel_main.add(panel_steps, BorderLayout.LINE_START);
        panel_main.add(panel_buttons, BorderLayout.PAGE_END);
        panel_main.add(panel_container, BorderLayout.CENTER);

        // The first step is drawn before pack, so the dialog is sized to fit it.
        drawUserPanel();

        frame.add(panel_main);
        frame.pack();
        frame.setLocationRelativeTo(null);
        frame.setVisible(true);
    }
}
