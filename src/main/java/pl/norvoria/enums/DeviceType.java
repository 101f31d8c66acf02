/*
 * Pairs each device type with an integer id. fromId returns Android for any id not listed, so
 * fromId(7) gives Android.
 */
package pl.norvoria.enums;

public enum DeviceType
{
	Android(0), 
	iOS(1), 
	Desktop(2), 
	Web(3), 
	Huawei(4);
	
	private int mValue;

    private DeviceType(int Value) 
    {
        this.mValue = Value;
    }

    public int id() 
    { 
    	return mValue; 
    }
    
    public static DeviceType fromId(int id)
    {
		for(DeviceType type : DeviceType.values()) 
		{
	        if(type.id() == id) 
	        	return type; 
	    }

		return Android;
	}
}
