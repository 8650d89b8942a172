package com.sv.sms0302;

import java.util.Random;

public class SvSMSEncryptionManager {

	private String encryption[] = new String[5];
	
	public void initialize()
	{
		encryption[0] = "dsfhgfhd743657345702398498vncvnGHT4hhF2190hgjWECV123097BHGSSALMNasgfggqpow0";
		encryption[1] = "nbjhdgsyhjvhvbbdftwyghbalkqooeflpopdklFSGDHTU5892RJFFMSMjffKKJDRQEE09DJ7667";
		encryption[2] = "NCBGDGFHTWFJDKAJFDVCNZMAKOEIRFVBDGGFHFGWUURYUvjhsdgywte823754t8uufkghjnYRJF";
		encryption[3] = "RFHDRUFHJANQTWUDdueyr982748trfdhgfu23thg93584tufhdgHGFGWYY0aiwqroqrpo907544";
		encryption[4] = "CMBYTWRWUdhfg726161274967070jhHGFDGSFFHGjgjkhkGFWTR4dhfghdghfgjfdnbaowpqrur";
	}
	
	
	//first digit of the encrypted password will tell me the encryption key used
	public String encryptPassword(String password)
	{
		String encryptedPwd = "";
		
		try
		{
			int randvalue = Math.abs((new Random().nextInt())) % 5;
			
			encryptedPwd = randvalue + "";
			
			for(int i=0;i<password.length();i++)
			{
				encryptedPwd += encryption[randvalue].charAt(i);
			}
			
			return encryptedPwd;
		}
		catch(Exception ex)
		{
			ex.printStackTrace();
		}
		return encryptedPwd;
	}
	
	public boolean matchPassword(String theEncryptedPassword,String password)
	{
		try
		{
			int index = Integer.parseInt( "" + theEncryptedPassword.charAt(0) );
			
			String currentEncryptionPassword = index + "";
			
			for(int i=0;i<password.length();i++)
			{
				currentEncryptionPassword += encryption[index].charAt(i);
			}
			
			if( currentEncryptionPassword.compareTo(theEncryptedPassword) == 0 )
			{
				return true;
			}
		}
		catch(Exception ex)
		{
			ex.printStackTrace();
		}
		return false;
	}

}
