/*
 * Reverses Cripto by decrypting RSA ciphertext, given as bytes or as a whole file, with the public
 * key that Key loads from the raw resources through the activity set by setActivity. It then
 * strips the padding left in the output and decodes the rest as UTF-8. decryptFilePublic reads the
 * file with getBytesFromFile and hands the bytes to decrypt.
 */
package com.lorrivex.apps.util;

import android.support.v7.app.ActionBarActivity;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.security.InvalidKeyException;
import java.security.NoSuchAlgorithmException;
import java.security.Security;

import javax.crypto.Cipher;
import javax.crypto.NoSuchPaddingException;

import org.bouncycastle.jce.provider.BouncyCastleProvider;

public class Decripto {

	static{
		if (Security.getProvider("BC") == null) 
			Security.addProvider(new BouncyCastleProvider());
	}
	
	private ActionBarActivity activity;
	
	/**
	 * decrypt the byte of Crypted data
	 */
	public String decrypt(byte[] criptedBytes) throws Exception {
		try {
			// Plain "RSA" is requested here rather than Cripto's full transformation, and
			// copyBytes then removes the leading padding bytes from what doFinal returns.
			Cipher cipher = Cipher.getInstance("RSA", "BC");

			cipher.init(Cipher.DECRYPT_MODE, new Key().getPublicKey(activity));

			byte[] b = cipher.doFinal(criptedBytes);
			b = copyBytes( b );
			String s = new String(b,"UTF8");
			
			return s;
			
		} catch (InvalidKeyException e) {
			e.printStackTrace();
			throw new Exception("Chave inv\ufffdlida");
		} catch (NoSuchAlgorithmException e) {
			e.printStackTrace();
			throw new Exception("N\ufffdo existe implementa\ufffd\ufffdo para 'RSA'.");
		} catch (NoSuchPaddingException e) {
			e.printStackTrace();
			throw new Exception("Algoritmo 'RSA' gerado n\ufffdo est\ufffd completo/inv\ufffdlido.");
		}catch( Exception e ){
			e.printStackTrace();
			throw new Exception("Erro na decodifica\ufffd\ufffdo do arquivo.");
		}
	}

	/**
	 * reads and decrypt the file passed
	 */
	public String decryptFilePublic(File crypted) throws Exception {
		try {
			// An IOException from reading the file gets the file-specific message below; decrypt's
			// own failures arrive as plain Exceptions and fall to the last catch.
			return decrypt(getBytesFromFile(crypted));
		} catch (InvalidKeyException e) {
			e.printStackTrace();
			throw new Exception("Chave inv\ufffdlida");
		} catch (NoSuchAlgorithmException e) {
			e.printStackTrace();
			throw new Exception("N\ufffdo existe implementa\ufffd\ufffdo para 'RSA'.");
		} catch (NoSuchPaddingException e) {
			e.printStackTrace();
			throw new Exception("Algoritmo 'RSA' gerado n\ufffdo est\ufffd completo/inv\ufffdlido.");
		} catch (IOException e) {
			e.printStackTrace();
			throw new Exception("Erro na leitura do arquivo '"+crypted+"'");
		}catch( Exception e ){
			e.printStackTrace();
			throw new Exception("Erro na decodifica\ufffd\ufffdo do arquivo.");
		}
	}
	
	/**
	 * Reads the whole file into one array sized by file.length(), looping because read may return
	 * fewer bytes than asked; an empty file yields an empty array, and reaching end of stream
	 * early throws IOException.
	 */
	public static byte[] getBytesFromFile(File file) throws IOException {
		InputStream is = new FileInputStream( file.getCanonicalPath() );
		try {
		    long length = file.length();
		    byte[] bytes = new byte[(int)length];
		    int offset = 0;
		    int numRead = 0;
		    while ( offset < bytes.length && (numRead =is.read(bytes, offset, bytes.length - offset)) >= 0 ) {
		        offset += numRead;
		    }
		    if ( offset < bytes.length ) {
		        throw new IOException("Could not completely read file " + file.getName());
		    }
		    return bytes;
		} finally {
		    is.close();
		}
	}
	
	// drops everything up to and including the first zero byte (padding); without one, skips 113 bytes
	private byte[] copyBytes(byte[] arr){
		int diferenca = 113;
		// For [0x01, 0xFF, 0x00, 0x61, 0x62] the first zero is at index 2, so diferenca becomes 3
		// and the result is the two bytes 0x61 0x62.
		for (int i = 0; i < arr.length; i++) {
			if( arr[i] == (byte) 0x0 ){
				diferenca=i+1;
				break;
			}
		}
		
		// With no zero byte in an array shorter than 113 bytes this length is negative, so the
		// allocation throws and decrypt reports a decoding error.
		byte[] newArr = new byte[arr.length-diferenca];
		int k = 0;
		for( int i = diferenca ; i < arr.length ; i++){
			newArr[k++] = arr[i];
		}
		
		return newArr;
	}
	
	public void setActivity(ActionBarActivity activity) {
		this.activity = activity;
	}
	
}
