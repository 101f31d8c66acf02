/*
 * Gives each category a fixed integer id. fromId scans all constants and falls back to B, so
 * fromId(42) returns B.
 */
package pl.norvoria.enums;

public enum CategoryDrive
{
	A(0),
	B(1),
	C(2),
	D(3),
	T(4),
	
	A1(5),
	B1(6),
	C1(7),
	D1(8),
	AM(9),
	A2(10);
	
	private int mValue;

    private CategoryDrive(int Value) 
    {
        this.mValue = Value;
    }

    public int id() 
    { 
    	return mValue; 
    }
    
    public static CategoryDrive fromId(int id)
    {
		for(CategoryDrive type : CategoryDrive.values()) 
		{
	        if(type.id() == id) 
	        	return type;
	    }
		
		return B;
	}
}
