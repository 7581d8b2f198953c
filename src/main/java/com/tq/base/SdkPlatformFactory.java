/*
 * Lazily creates one shared factory whose createSdkPlatform returns a new NDSdkPlatform for every
 * type string.
 */
package com.tq.base;

public class SdkPlatformFactory
{
	private static SdkPlatformFactory s_sdkPlatformFactory = null;
	
	private SdkPlatformFactory()
	{
		
	}
	
	public static SdkPlatformFactory getSingleton()
	{
		if (s_sdkPlatformFactory == null)
		{
			s_sdkPlatformFactory = new SdkPlatformFactory();
		}
		
		return s_sdkPlatformFactory;
	}

	public ISdkPlatform createSdkPlatform(String strType)
	{
		// strType must not be null, because equalsIgnoreCase is called on it.
		if (strType.equalsIgnoreCase(NDSdkPlatform.class.getSimpleName()))
		{
			return new NDSdkPlatform();
		}
		else{
			return new NDSdkPlatform(); //默认新建91平台
		}
	}
}
