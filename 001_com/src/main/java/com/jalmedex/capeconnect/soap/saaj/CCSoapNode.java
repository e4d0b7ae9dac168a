/*
 * Declares a SAAJ node that can hand back its underlying CCNode.
 */
package com.jalmedex.capeconnect.soap.saaj;

import com.jalmedex.xml.dom.CCNode;

import javax.xml.soap.Node;

public interface CCSoapNode 
	extends Node
{
	public CCNode getDOMValue();
}
