/*
 * Creates and checks stored password strings. initialize fills a table of five key strings.
 * encryptPassword picks one at random and returns its index digit followed by the hex SHA-256 of
 * that key plus the password. matchPassword reads the digit back and recomputes the hash, and also
 * accepts an older form built from the key's leading characters. initialize must run before either
 * call.
 */
package com.sv.sms0302;

import java.security.MessageDigest;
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
	//the rest is the SHA-256 of that key and the password, in hex
	public String encryptPassword(String password)
	{
		String encryptedPwd = "";
		
		try
		{
			// The remainder gives the key index; for example, 3 yields "3" followed by 64 hex
			// characters, 65 characters in all.
			int randvalue = Math.abs((new Random().nextInt())) % 5;
			
			encryptedPwd = randvalue + hashPassword(randvalue, password);
			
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
			// Only the first character is read, which works because indexes are single digits. An
			// empty string or a non-digit throws here, and the method returns false.
			int index = Integer.parseInt( "" + theEncryptedPassword.charAt(0) );
			
			if( (index + hashPassword(index, password)).compareTo(theEncryptedPassword) == 0 )
			{
				return true;
			}
			
			//a password saved before passwords were hashed holds only the key's first characters
			String currentEncryptionPassword = index + "";
			
			// A password longer than the key makes charAt throw, and the method ends in false.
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
	
	private String hashPassword(int index, String password) throws Exception
	{
		// The key and password are joined before hashing, so the same password gives different
		// hashes under different keys.
		byte hash[] = MessageDigest.getInstance("SHA-256").digest((encryption[index] + password).getBytes("UTF-8"));
		
		String hashText = "";
		for(int i=0;i<hash.length;i++)
		{
			// Each of the 32 digest bytes becomes two lowercase hex digits, with negative bytes
			// formatted as unsigned values.
			hashText += String.format("%02x", hash[i]);
		}
		return hashText;
	}

}
