package com.jalmedex.capeconnect.webconsole.utils;

public class FormatPropertyNames {
	public FormatPropertyNames() {
	}
	
	//Description: Formats property elements.
	//param: String[] properties: string array to  be formatted.
	//return: formatted array.
	public String[] formatProperty(String[]properties){
		
		char _point = '.';
		char _space = ' ';
		String[] _newArr = new String[properties.length];
		StringBuffer _sb = new StringBuffer();
		// Every point becomes a space and only the first character is upper-cased, e.g.
		// "stuff.dir.hi" gives "Stuff dir hi". An empty element throws at charAt(0); a null array
		// or element throws NullPointerException.
		for (int i = 0; i < properties.length; i++){
			int _indexP = properties[i].indexOf(_point);
			if (_indexP != -1){
				//if a point found, replace it with a space.
				_newArr[i] = properties[i].replace(_point, _space);
			} else {
				_newArr[i] = properties[i];
			}//if
			/* turn first character to uppercase. */
			char _posChar = _newArr[i].charAt(0);
			Character _c = new Character(_posChar);
			// The buffer is empty here only because the previous pass cleared it.
			_sb.append(_newArr[i]);
			//replace first character with its respective uppercase.
			_sb.replace(0,1,_c.toString().toUpperCase());
			//assigned changed value to string array position.
			_newArr[i] = _sb.toString();
			//clean stringbuffer.
			_sb.delete(0,_newArr[i].length());
		}//for all elements of array.
		
		return _newArr;
	}//end format property.

	public static void main(String[] args) {
		String [] test = {"stuff.dir.hi", "test.jiu.ko", "lo.gt.iuo"};
		FormatPropertyNames _format = new FormatPropertyNames();
		String[] _test1 = _format.formatProperty(test);
		for(int i = 0; i< _test1.length; i++){
			System.out.println(_test1[i]);
		}
	}

}
