/*
 * Shows a read-only message explaining why the chosen Java is rejected, and keeps the user from
 * moving forward. setupUI reads the jdk_version and jre_path results, builds the text through
 * setErrorInfo and places it in a text area. panelIsDisplayed then disables the Next button,
 * leaving only the way back.
 */
package com.jalmedex.capeconnect.installer;

import com.zerog.ia.api.pub.CustomCodePanel;
import com.zerog.ia.api.pub.CustomCodePanelProxy;
import com.zerog.ia.api.pub.GUIAccess;

import java.awt.Color;
import java.awt.TextArea;

public class GetErrorJDKPanel extends CustomCodePanel {
    private static final long serialVersionUID = -350851690427914240L;
  
    /**
     * Guards setupUI so the text area is added only once, even if the panel is set up again when
     * it is revisited.
     */
    private boolean inited = false;

    public boolean setupUI(CustomCodePanelProxy customCodePanelProxy) {
        if(inited){
            return true;
        }
        
        inited=true;
        
        String jdkVersion = customCodePanelProxy.substitute("$jdk_version$");
        String jrePath = customCodePanelProxy.substitute("$jre_path$");
        String javaPath = customCodePanelProxy.substitute("$JAVA_EXECUTABLE$");
        String error="";
         
        // A bad JDK version takes precedence, and the JRE path message appears only when the
        // version is valid. If neither value is "invalid", the text area is empty.
        if (jdkVersion.equals("invalid")){
        	error = setErrorInfo ("jdk_version", javaPath);
        }
        else if (jrePath.equals("invalid")) {
        	error = setErrorInfo ("jre_path", javaPath);
        }
        // With a null layout, the text area is placed by the absolute bounds set below. The
        // background is copied so the area blends with the panel.
        setLayout(null);
        
        color = getBackground();
                
        TextArea ta = new TextArea(error, 0, 0, TextArea.SCROLLBARS_VERTICAL_ONLY);
        ta.setBackground(color);
        ta.setEditable(false);
        ta.setBounds(10,5,390,300);
        add(ta);
            
        return true;
    }
    
    
    /**
     * Builds the message for the given error key and puts the Java executable path on its own
     * indented line. An unknown key returns an empty string.
     */
    public String setErrorInfo (String error,String javaExecutable) {
    	
	    StringBuffer sb = new StringBuffer();
    	if (error.equals("jdk_version")) {
	        sb.append("You have selected a JDK that is not supported by ");
	        sb.append("Example Corp");
	        sb.append(".");
	        // The path test checks only two case-sensitive spellings, so "/opt/jre/bin/java"
	        // counts as a JRE path while "Jre" would not.
	        if ((javaExecutable.indexOf("jre")==-1)&&(javaExecutable.indexOf("JRE")==-1)) {
	        	sb.append("\n\n\t");
		        sb.append(javaExecutable);
		        sb.append("\n\n");
		        sb.append("For ");
		        sb.append("Example Corp");
		        sb.append(" to install correctly, you must return to the ");
		        sb.append("previous panel and select a JDK version ");
		        sb.append("1.3.1_01");
		        sb.append(" or above.");
	        	
	        }
	        else {
	        	sb.append("\n\n");
	            sb.append("You have also selected a Java executable from a JRE path.");
	            sb.append("\n\n\t");
	        	sb.append(javaExecutable);
	        	sb.append("\n\n");
		        sb.append("For ");
		        sb.append("Example Corp");
		        sb.append(" to install correctly, you must return to the ");
		        sb.append("previous panel and select a JDK version ");
		        sb.append("1.3.1_01");
		        sb.append(" or above and a Java executable NOT FROM a JRE path.");
	        }
    	}
    	else if (error.equals("jre_path")) {
    	        sb.append("You have selected a Java executable from a JRE path.");
                sb.append("\n\n\t");
                sb.append(javaExecutable);
                sb.append("\n\n");
	        	sb.append("For ");
		        sb.append("Example Corp");
		        sb.append(" to install correctly, you must return to the ");
		        sb.append("previous panel and select a Java executable NOT FROM a JRE Path.");
    	}
    	
    	return sb.toString();
    }

    public void panelIsDisplayed() {
        // Next is disabled each time the panel is shown, so the user can only go back, which
        // okToGoPrevious allows.
        GUIAccess gui = (GUIAccess) customCodePanelProxy.getService(GUIAccess.class);
        gui.setNextButtonEnabled(false);
    }

    public boolean okToContinue() {
        return true;
    }

    public boolean okToGoPrevious() {
        return true;
    }

    public String getTitle() {
        return "Important Information";
    }
	
    private Color color;
}
