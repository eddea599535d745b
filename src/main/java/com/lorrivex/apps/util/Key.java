/*
 * Generates a 1024-bit RSA key pair and writes its encoded forms to two files in the working
 * directory, and separately loads the public and private keys back from the app's raw resources
 * for Cripto and Decripto. The loaders read the whole resource into memory and decode it with a
 * Bouncy Castle KeyFactory: public bytes as X.509 and private bytes as PKCS#8, the formats
 * getEncoded produces for the written files. The failures each method catches are rethrown as
 * plain Exceptions with Portuguese messages, and main only runs generateKeys.
 */
package com.lorrivex.apps.util;

import android.annotation.SuppressLint;
import android.support.v7.app.ActionBarActivity;

import com.lorrivex.apps.R;

import java.io.DataInputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.security.KeyFactory;
import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.security.NoSuchAlgorithmException;
import java.security.PrivateKey;
import java.security.PublicKey;
import java.security.SecureRandom;
import java.security.Security;
import java.security.interfaces.RSAPrivateKey;
import java.security.interfaces.RSAPublicKey;
import java.security.spec.InvalidKeySpecException;
import java.security.spec.PKCS8EncodedKeySpec;
import java.security.spec.X509EncodedKeySpec;

import org.bouncycastle.jce.provider.BouncyCastleProvider;

/**
 * Class used to generate RSA keys and to load them from the raw resources<br>
 * 
 * */
@SuppressLint("TrulyRandom")
public class Key {
	
	/**
	 * Names the Bouncy Castle provider that the static block registers; every KeyPairGenerator and
	 * KeyFactory lookup here asks for it by this name.
	 */
	public static final String PROVIDER = "BC";
	public static final String ALGORITHM = "RSA";
	/**
	 * generateKeys writes to these names relative to the working directory and the error messages
	 * quote them, while the loaders read R.raw resources instead of these files.
	 */
	public static final String PRIVATE_KEY_FILE = "tracegpprivate.key";
	public static final String PUBLIC_KEY_FILE = "tracegppublic.key";
	
	static{
		Security.addProvider(new BouncyCastleProvider());
	}
	
	/**
	 * Generates a keypair with parameters of:<br>
	 * RSA<br>
	 * 1024 bits<br>
	 * SHA1PRNG secure rand method<br>
	 * 
	 * The public and private files are written into the working directory.
	 * 
	 * @throws Exception
	 */
	public void generateKeys() throws Exception {
		SecureRandom sr;
		try {
			sr = SecureRandom.getInstance("SHA1PRNG");
			// forces the generator to seed itself
			byte[] tempByte = new byte[128];
			sr.nextBytes(tempByte);
			// adds extra seed material to the already seeded generator
			int seedByteCount = 10;
			byte[] seed = sr.generateSeed(seedByteCount);
			sr.setSeed(seed);
		} catch (NoSuchAlgorithmException e) {
			e.printStackTrace();
			throw new Exception("Problema ao gerar numero randomico.");
		}

		try {
			KeyPairGenerator kpg = KeyPairGenerator.getInstance( ALGORITHM, PROVIDER);
			// 1024 bits gives a 128-byte modulus, which sets Cripto's block size; sr is the
			// generator seeded above.
			kpg.initialize(1024, sr);
			KeyPair kp = kpg.genKeyPair();
			// get the key
			PrivateKey privateKey = kp.getPrivate();
			PublicKey publicKey = kp.getPublic();
			// write the keys to their files
			byte[] keyBytes = privateKey.getEncoded();
			// The private key file is written before the public one, so if the second write fails
			// the private file is already on disk.
			File privateKeyFile = new File( PRIVATE_KEY_FILE );
			// Creates or truncates the file; the finally block closes it even when write throws.
			FileOutputStream outputStream = new FileOutputStream(privateKeyFile);
			try {
				outputStream.write( keyBytes );
			} finally {
				outputStream.close();
			}
			keyBytes = publicKey.getEncoded();
			File publicKeyFile = new File( PUBLIC_KEY_FILE );
			FileOutputStream publicOutputStream = new FileOutputStream(publicKeyFile);
			try {
				publicOutputStream.write( keyBytes );
			} finally {
				publicOutputStream.close();
			}
		} catch (NoSuchAlgorithmException e) {
			throw new Exception("N\u00e3o existe implementa\u00e7\u00e3o para '"+ALGORITHM+"'");
		} catch (FileNotFoundException e) {
			throw new Exception("Arquivo '"+PUBLIC_KEY_FILE+"' n\u00e3o encontrado");
		} catch (IOException e) {
			throw new Exception("Erro de leitura/escrita no arquivo '"+PUBLIC_KEY_FILE+"'");
		}
	}
	
	/**
	 * return the 'publicKey' file into 'raw' folder from resources
	 * @return RSAPublicKey
	 * @throws Exception
	 */
	public RSAPublicKey getPublicKey(ActionBarActivity activity) throws Exception {
		try {
			// Loaded fresh from the resources on each call, so every encrypt or decrypt repeats
			// this read and decode.
			InputStream ins = activity.getResources().openRawResource(R.raw.tracegppublic);
			DataInputStream dis = new DataInputStream( ins );  
			byte[] publicKeyBytes;
			try {
				// The buffer is sized by available(); readFully then fills exactly that many bytes
				// or throws EOFException, which the IOException catch reports.
				publicKeyBytes = new byte[ins.available()];  
				dis.readFully(publicKeyBytes);
			} finally {
				dis.close();
			}
			
			// decode the public key
			KeyFactory keyFactory = KeyFactory.getInstance( ALGORITHM, PROVIDER);
			X509EncodedKeySpec publicKeySpec = new X509EncodedKeySpec(publicKeyBytes);
			// The cast holds because an RSA KeyFactory yields RSA keys; bytes that are not a valid
			// X.509 key spec throw InvalidKeySpecException, reported as an invalid key.
			RSAPublicKey publicKey = (RSAPublicKey) keyFactory.generatePublic(publicKeySpec);
			
			return publicKey;
			
		} catch (FileNotFoundException e) {
			e.printStackTrace();
			throw new Exception("Arquivo '"+PUBLIC_KEY_FILE+"' n\u00e3o encontrado");
		} catch (IOException e) {
			e.printStackTrace();
			throw new Exception("Erro de leitura/escrita no arquivo '"+PUBLIC_KEY_FILE+"'");
		} catch (NoSuchAlgorithmException e) {
			e.printStackTrace();
			throw new Exception("N\u00e3o existe implementa\u00e7\u00e3o para '"+ALGORITHM+"'");
		} catch (InvalidKeySpecException e) {
			e.printStackTrace();
			throw new Exception("Chave inv\u00e1lida");
		}
	}
	
	/**
	 * return the privateKeyFile into 'raw' folder from resource
	 * @return RSAPrivateKey
	 * @throws Exception
	 */
	public RSAPrivateKey getPrivateKey(ActionBarActivity activity) throws Exception {
		try {
			InputStream ins = activity.getResources().openRawResource(R.raw.tracegpprivate);
			DataInputStream dis = new DataInputStream( ins );  
			byte[] privateKeyBytes;
			try {
				// Sized and read the same way as the public key.
				privateKeyBytes = new byte[ins.available()];  
				dis.readFully(privateKeyBytes);
			} finally {
				dis.close();
			}
			
			// decode the private key
			KeyFactory keyFactory = KeyFactory.getInstance( ALGORITHM, PROVIDER);
			PKCS8EncodedKeySpec privateKeySpec = new PKCS8EncodedKeySpec( privateKeyBytes );
			// The resource must hold PKCS#8 bytes, as generateKeys writes for the private key.
			RSAPrivateKey privateKey = (RSAPrivateKey) keyFactory.generatePrivate( privateKeySpec );
			
			return privateKey;
			
		} catch (FileNotFoundException e) {
			e.printStackTrace();
			throw new Exception("Arquivo '"+PUBLIC_KEY_FILE+"' n\u00e3o encontrado");
		} catch (IOException e) {
			e.printStackTrace();
			throw new Exception("Erro de leitura/escrita no arquivo '"+PRIVATE_KEY_FILE+"'");
		} catch (NoSuchAlgorithmException e) {
			e.printStackTrace();
			throw new Exception("N\u00e3o existe implementa\u00e7\u00e3o para '"+ALGORITHM+"'");
		} catch (InvalidKeySpecException e) {
			e.printStackTrace();
			throw new Exception("Chave inv\u00e1lida");
		}
	}
	
	/**
	 * main only to test
	 * 
	 * @param args
	 */
	public static void main(String []args){
		try {
			// Writes both key files into whatever directory the process runs in.
			new Key().generateKeys();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
}
