package pl.norvoria.enums;

public enum UserStatus
{
	NOT_LOGGED(0), 
	LOGGED(1), 
	MISSING_ACTIVATION(2), 
	ACTIVE(3);
	
	private int mValue;

    private UserStatus(int Value) 
    {
        this.mValue = Value; // i. e. assign the given value to the internal variable
    }

    public int id() 
    { 
    	return mValue; 
    }
    
    public static UserStatus cast(int id)
    {
		for(UserStatus status : UserStatus.values()) 
		{
	        if(status.id() == id) 
	        	return status;
	    }
		
		return null;
	}
}
