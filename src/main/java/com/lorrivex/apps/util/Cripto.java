/*
 * Encrypts UTF-8 text with RSA and PKCS#1 padding through Bouncy Castle, under the private key
 * that Key loads from the app's raw resources via the stored activity, so setActivity must run
 * first. The file variant reuses the byte-returning encrypt and writes the whole ciphertext out,
 * and the failures it catches surface as plain Exceptions with Portuguese messages.
 */
package com.lorrivex.apps.util;

import android.support.v7.app.ActionBarActivity;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.security.InvalidKeyException;
import java.security.NoSuchAlgorithmException;
import java.security.Security;

import javax.crypto.Cipher;
import javax.crypto.NoSuchPaddingException;

import org.bouncycastle.jce.provider.BouncyCastleProvider;

public class Cripto {
	
	/**
	 * With a 1024-bit key, as generateKeys makes, a block is 128 bytes and PKCS#1 padding takes 11
	 * of them, so the text may be at most 117 UTF-8 bytes.
	 */
	private static final String CIPHER_ALGORITHM = "RSA/ECB/PKCS1Padding";
	
	static{
		// addProvider ignores a provider whose name is already installed, so the static blocks
		// here and in Decripto and Key don't stack copies.
		Security.addProvider(new BouncyCastleProvider());
	}
	
	private ActionBarActivity activity;
	
	/**
	 * Encrypts the text passed and return the Crypted byte
	 */
	public byte[] encrypt(String texto) throws Exception{
		try {
			Cipher cipher = Cipher.getInstance(CIPHER_ALGORITHM, "BC");
			
			// The key is read and decoded afresh on each call; Decripto undoes this encryption
			// with the matching public key.
			cipher.init(Cipher.ENCRYPT_MODE, new Key().getPrivateKey(activity));
			
			return cipher.doFinal( texto.getBytes("UTF8") );
		} catch (InvalidKeyException e) {
			throw new Exception("Chave inv\u00e1lida");
		} catch (NoSuchAlgorithmException e) {
			throw new Exception("N\u00e3o existe implementa\u00e7\u00e3o para 'RSA'.");
		} catch (NoSuchPaddingException e) {
			throw new Exception("Algoritmo 'RSA' gerado n\u00e3o est\u00e1 completo/inv\u00e1lido.");
		} catch (Exception e) {
			e.printStackTrace();
			throw new Exception("Erro na criptografia do arquivo.");
		}
	}
	
	/**
	 * Encrypts the text passed and writes in the cryptFile
	 */
	public void encrypt(String texto, File cryptFile) throws Exception{
		try {
			byte[] dataCripto = encrypt(texto);
			
			// Creates or truncates cryptFile; the finally block closes it even if the write
			// throws.
			FileOutputStream outputStream = new FileOutputStream( cryptFile );
			try {
				outputStream.write( dataCripto );
			} finally {
				outputStream.close();
			}
		} catch (InvalidKeyException e) {
			throw new Exception("Chave inv\u00e1lida");
		} catch (NoSuchAlgorithmException e) {
			throw new Exception("N\u00e3o existe implementa\u00e7\u00e3o para 'RSA'.");
		} catch (NoSuchPaddingException e) {
			throw new Exception("Algoritmo 'RSA' gerado n\u00e3o est\u00e1 completo/inv\u00e1lido.");
		} catch (FileNotFoundException e) {
			throw new Exception("Arquivo '"+cryptFile+"' n\u00e3o encontrado.");
		} catch (IOException e) {
			throw new Exception("Erro de leitura/escrita no arquivo '"+cryptFile+"'");
		} catch (Exception e) {
			e.printStackTrace();
			throw new Exception("Erro na criptografia do arquivo.");
		}
	}
	
	public void setActivity(ActionBarActivity activity) {
		this.activity = activity;
	}
	
}
