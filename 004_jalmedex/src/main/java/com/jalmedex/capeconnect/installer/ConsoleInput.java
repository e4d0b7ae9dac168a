/*
 * Asks one question on the text console, configured by CIP_ installer variables, and stores the
 * answer in the variable named by CIP_VARIABLE. The fields read their settings when the object is
 * created. setup then fetches the console service and builds the choice list, and
 * executeConsoleAction uses both, so setup must run first. The question is either a pick from a
 * comma-separated list, a yes/no, or free text.
 */
package com.jalmedex.capeconnect.installer;

import com.zerog.ia.api.priv.InstallConsole;
import com.zerog.ia.api.pub.ConsoleUtils;
import com.zerog.ia.api.pub.CustomCodeConsoleAction;
import com.zerog.ia.api.pub.PreviousRequestException;

import java.util.StringTokenizer;
import java.util.Vector;

public class ConsoleInput extends CustomCodeConsoleAction {


  private  ConsoleUtils cu;

  private  Vector choices  = new Vector();
  /**
   * One-based position in choices of the default list entry, taken from CIP_DEFAULT.
   */
  private  int defaultChoice;
  private  String title = InstallConsole.cccp.substitute("$CIP_Title$");

  private  String type = InstallConsole.cccp.substitute("$CIP_Type$");
  private  String values = InstallConsole.cccp.substitute("$CIP_List$");
  private  String narrative = InstallConsole.cccp.substitute("$CIP_Text$");
  private  String prompt = InstallConsole.cccp.substitute("$CIP_Prompt$");
  private  String returnVariable = InstallConsole.cccp.substitute("$CIP_VARIABLE$");
   private  String defaultChoiceText =
	InstallConsole.cccp.substitute("$CIP_DEFAULT$");

  public boolean setup(){
    boolean result=true;
    cu =  (ConsoleUtils)
      InstallConsole.cccp.getService(ConsoleUtils.class);
    // An empty CIP_DEFAULT selects the first entry. Text that is not an integer throws
    // NumberFormatException here, outside the try block.
    if (defaultChoiceText.equals("")) defaultChoice=1;
    else
	defaultChoice=Integer.parseInt(defaultChoiceText);
    try
    {
	
      if (type.equals("list")) {
	  if (values.equals("")) {
	      cu.wprintln("ERROR: CIP_List is not set in Panel"+title);
	      cu.wprintln("ERROR: CIP_List values: "+values);
	  }
	  else {
	      // StringTokenizer skips empty tokens, so "a,,b" yields two choices, a and b.
	      StringTokenizer tokenizer =
		  new StringTokenizer(values, ",");
	      while (tokenizer.hasMoreTokens())
		  {
		      String item = tokenizer.nextToken();
		      choices.addElement(item);
		  }
	  }
      }
    }
    catch(NullPointerException npe)
    {
	npe.getMessage();
	npe.printStackTrace();

    }
    return result;
  }

  public void executeConsoleAction() throws PreviousRequestException
  {

    String value="";
    if (type.equals("list")) {
	if (narrative.equals("") || prompt.equals("")) {
	    cu.wprintln("ERROR: CIP_Text CIP_Prompt is not set");
	    cu.wprintln("ERROR: CIP_Text: "+narrative);
	    cu.wprintln("ERROR: CIP_Prompt: "+prompt);
	}
	else {
	cu.wprintln(narrative);
	cu.wprintln("\n");
	  // The console utility takes a zero-based index, hence the minus one: CIP_DEFAULT=2
	  // highlights the second entry, and the returned index selects the stored item.
	  int i = cu.createChoiceListAndGetValue(prompt, choices, defaultChoice-1);
	  value = choices.elementAt(i).toString();
	}
    }
    else if (type.equals("yesno")) {
	if (prompt.equals("")) {
	    cu.wprintln("ERROR: CIP_Prompt is not set");
	    cu.wprintln("ERROR: CIP_Prompt: "+prompt);
	}
	else {
	    Boolean answer = new Boolean(cu.promptAndYesNoChoice(prompt));
	    value = answer.toString();
	}
    }
    else if (type.equals("input")) {
	if (narrative.equals("") || prompt.equals("")) {
	    cu.wprintln("ERROR: CIP_Text CIP_Prompt is not set");
	    cu.wprintln("ERROR: CIP_Text: "+narrative);
	    cu.wprintln("ERROR: CIP_Prompt: "+prompt);
	}
	else {
	    cu.wprintln(narrative);
	    cu.wprintln("\n");
	    value = cu.promptAndGetValue(prompt, true);
	}
    }
    else {
	cu.wprintln("ERROR: CIP_Type not set");
    }

    // Every error path leaves value empty, so the return variable is set to an empty string rather
    // than left unchanged.
    InstallConsole.cccp.setVariable(returnVariable, value);
  }


  public String getTitle(){
    return title;
  }

}
