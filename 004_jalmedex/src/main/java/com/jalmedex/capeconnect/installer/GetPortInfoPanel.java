package com.jalmedex.capeconnect.installer;

import com.zerog.ia.api.pub.CustomCodePanel;
import com.zerog.ia.api.pub.CustomCodePanelProxy;

import java.awt.Color;
import java.awt.Font;

import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTextField;
import javax.swing.JTextPane;
import javax.swing.border.EtchedBorder;

/**
 * This class defines the panel required to display and request the port numbers
 * necessary to configure the CapeConnect installation.
 *
 * Default port numbers may be changed prior to progressing through the install
 * process.
 *
 */
public class GetPortInfoPanel extends CustomCodePanel {

    /**
     * Value indicating if the components of this class have been
     * initialized.
     */
    private boolean inited = false;

    /**
     * The various components that are used to display
     * the panel.
     */
    private JTextField tf2, tf3, tf4, tf5, tf6;
    private JLabel label2, label3, label4, label5, label6;
    private JPanel jp, jp1;
    private JTextPane jtp;
    private Color rgb, foreground;
    private Font fontType;

    /**
     * Settings for layout.
     */
    private final int labelx = 10;
    private final int textx = 210;
    private final int height = 21;

    /**
     * This method initializes the components of the panel.
     */
    public boolean setupUI(CustomCodePanelProxy customCodePanelProxy) {

        // The installer may call setupUI more than once. The flag builds and adds the components
        // only the first time, so text already typed into the fields is kept.
        if (inited) {
            return true;
        }
        inited = true;
        StringBuffer sb = new StringBuffer();
        sb.append("If the default ports below are already in use on this machine, enter ");
        sb.append("new available port numbers.");
        // The sub-panels copy this panel's background, font and foreground so they match the
        // surrounding installer screen.
        rgb = getBackground();
        fontType = getFont();
        foreground = getForeground();

        jp = new JPanel();
        jp.setBackground(rgb);
        // With a null layout, every component must be given explicit bounds.
        jp.setLayout(null);
        jp.setBorder(new EtchedBorder());
        jtp = new JTextPane();
        jtp.setEditable(false);
        jtp.setText(sb.toString());
        jtp.setFont(fontType);
        jtp.setBackground(rgb);
        // The text pane sits 2 px inside the bordered panel: 390 x 70, less 2 px on each side,
        // gives 386 x 66.
        jtp.setBounds(2, 2, 386, 66);
        jp.setBounds(10, 5, 390, 70);
        jp.add(jtp);
        add(jp);

        jp1 = new JPanel();
        jp1.setLayout(null);
        jp1.setBackground(rgb);

        label2 = new JLabel();
        label2.setText("HTTP Port:");
        label2.setFont(new Font("Dialog", Font.BOLD, 12));
        label2.setForeground(foreground);
        // Rows are 28 px apart (164, 192, 220, 248, 276) and 21 px high, leaving a 7 px gap.
        // Labels span x 10 to 200 and fields span x 210 to 380.
        label2.setBounds(labelx, 164, 190, height);
        jp1.add(label2);

        tf2 = new JTextField();
        // Each field starts with the current value of its install variable, so defaults or earlier
        // entries reappear.
        String httpPort = customCodePanelProxy.substitute("$Port_2$");
        tf2.setText(httpPort);
        tf2.setBounds(textx, 164, 170, height);
        jp1.add(tf2);

        label3 = new JLabel();
        label3.setText("HTTPS Port:");
        label3.setFont(new Font("Dialog", Font.BOLD, 12));
        label3.setForeground(foreground);
        label3.setBounds(labelx, 192, 190, height);
        jp1.add(label3);

        tf3 = new JTextField();
        String httpsPort = customCodePanelProxy.substitute("$Port_3$");
        tf3.setText(httpsPort);
        tf3.setBounds(textx, 192, 170, height);
        jp1.add(tf3);

        label4 = new JLabel();
        label4.setText("Servlet Engine HTTP Port:");
        label4.setFont(new Font("Dialog", Font.BOLD, 12));
        label4.setForeground(foreground);
        label4.setBounds(labelx, 220, 190, height);
        jp1.add(label4);

        tf4 = new JTextField();
        String servletHttpPort = customCodePanelProxy.substitute("$Port_4$");
        tf4.setText(servletHttpPort);
        tf4.setBounds(textx, 220, 170, height);
        jp1.add(tf4);

        label5 = new JLabel();
        label5.setText("Servlet Engine HTTPS Port:");
        label5.setFont(new Font("Dialog", Font.BOLD, 12));
        label5.setForeground(foreground);
        label5.setBounds(labelx, 248, 190, height);
        jp1.add(label5);

        tf5 = new JTextField();
        String servletHttpsPort = customCodePanelProxy.substitute("$Port_5$");
        tf5.setText(servletHttpsPort);
        tf5.setBounds(textx, 248, 170, height);
        jp1.add(tf5);

        label6 = new JLabel();
        label6.setText("Management Port:");
        label6.setFont(new Font("Dialog", Font.BOLD, 12));
        label6.setForeground(foreground);
        label6.setBounds(labelx, 276, 190, height);
        jp1.add(label6);

        tf6 = new JTextField();
        String mgtPort = customCodePanelProxy.substitute("$Port_6$");
        tf6.setText(mgtPort);
        tf6.setBounds(textx, 276, 170, height);
        jp1.add(tf6);
        add(jp1);

        return true;
    }

    /**
     * The methods to be called when this panel is displayed.
     */
    public void panelIsDisplayed() {
    }

    /**
     * Store the port values entered in the panel as install variables,
     * together with a comma delimited list of them.
     *
     * @return  true
     */
    public boolean okToContinue() {

        // We're hiding a comma delimited list in a StringBuffer.toString()
        Object textObj = new Object();
        // customCodePanelProxy here is the inherited field, not the setupUI parameter. Each
        // setVariable call first stores that field's text, and its return value is what gets
        // appended. The result has the form "a","b","c","d","e", with a trailing comma.
        textObj = new StringBuffer().append("\"").append(customCodePanelProxy
                .setVariable("$Port_2$", tf2.getText())).append("\",").append("\"").
                append(customCodePanelProxy.setVariable("$Port_3$", tf3.getText())).append("\",").append("\"").
                append(customCodePanelProxy.setVariable("$Port_4$", tf4.getText())).append("\",").append("\"").
                append(customCodePanelProxy.setVariable("$Port_5$", tf5.getText())).append("\",").append("\"").
                append(customCodePanelProxy.setVariable("$Port_6$", tf6.getText())).append("\",").toString();

        // Create a variable to store the comma delimited port values
        customCodePanelProxy.setVariable("$Port$", textObj.toString());

        // No port check happens here, so the user can always continue.
        return true;
    }

    /**
     * Always return true to allow the user to go back.
     *
     * @return  true
     */
    public boolean okToGoPrevious() {
        return true;
    }

    /**
     * Title of this panel.
     */
    public String getTitle() {
        return "Cape Clear Server Port Configuration";
    }

}
