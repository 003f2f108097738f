/*
 * Holds one selectable place type: a name, a value and a selected flag. The only constructor takes
 * all three, so no empty instance can be made, and setSelected changes the flag afterwards.
 */
package com.melbenex.rsa.th.vo;

public class TypesOfPlaceVO {
	
	public static final String TAG = TypesOfPlaceVO.class.getSimpleName();
	
    private String _typeName;
    private String _typeValue;
    private boolean _selected;
    
    public String getTypeName() {
    	return _typeName;
    }
    
    public void setTypeName(String name) {
    	_typeName = name;
    }
    
    public String getTypeValue() {
    	return _typeValue;
    }
    
    public void setTypeValue(String value) {
    	_typeValue = value;
    }
    
    public boolean isSelected() {
    	return _selected;
    }
    
    public void setSelected(boolean selected) {
    	_selected = selected;
    }
    
    public TypesOfPlaceVO(String name, String value, boolean selected) {
    	_typeName = name;
		_typeValue = value;
		_selected = selected;
    }
}
