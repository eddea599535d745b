/*
 * Round-trips text through Cripto and Decripto, both bound to a started activity, and checks that
 * Key.main writes an RSA key pair to the working directory.
 */
package com.lorrivex.apps;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.lorrivex.apps.util.Cripto;
import com.lorrivex.apps.util.Decripto;
import com.lorrivex.apps.util.Key;

import java.io.File;
import java.nio.file.Files;
import java.security.KeyFactory;
import java.security.spec.X509EncodedKeySpec;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/** The RSA utilities and the app's key pair. */
public class CriptoTest extends TraceGPTeste {

	@Rule
	public TemporaryFolder pasta = new TemporaryFolder();

	@Test
	public void textoCifradoComAChavePrivadaVoltaComAPublica() throws Exception {
		TraceGPActivity a = iniciarApp();
		Cripto cripto = new Cripto();
		cripto.setActivity(a);
		Decripto decripto = new Decripto();
		decripto.setActivity(a);
		// Text sealed with the private key is opened with the public one; the accents and "²" must
		// survive, so both sides need the same character encoding.
		assertEquals("Medição 12,5 m²", decripto.decrypt(cripto.encrypt("Medição 12,5 m²")));

		File arquivo = pasta.newFile("nota.cripto");
		cripto.encrypt("Laje concluída", arquivo);
		assertEquals("Laje concluída", decripto.decryptFilePublic(arquivo));
	}

	@Test
	public void arquivoIlegivelDaErroComONome() throws Exception {
		Decripto decripto = new Decripto();
		decripto.setActivity(iniciarApp());
		// The file is never created, and the failure must name its path.
		File ausente = new File(pasta.getRoot(), "ausente.cripto");
		try {
			decripto.decryptFilePublic(ausente);
			fail();
		} catch (Exception e) {
			assertTrue(e.getMessage().contains(ausente.toString()));
		}
	}

	@Test
	public void mainGeraOParDeChavesNaPastaDeTrabalho() throws Exception {
		// Key.main writes to paths relative to the working directory, so the finally block removes
		// both files even when an assertion fails.
		File privada = new File(Key.PRIVATE_KEY_FILE), publica = new File(Key.PUBLIC_KEY_FILE);
		try {
			Key.main(new String[0]);
			byte[] bytes = Files.readAllBytes(publica.toPath());
			// The public key bytes must parse as an X.509-encoded RSA key.
			assertEquals("RSA", KeyFactory.getInstance("RSA").generatePublic(new X509EncodedKeySpec(bytes)).getAlgorithm());
			assertTrue(privada.length() > 0);
		} finally {
			privada.delete();
			publica.delete();
		}
	}
}
