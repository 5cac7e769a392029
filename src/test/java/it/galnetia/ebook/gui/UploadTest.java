/*
 * Uploads a compiled site through the window to an Apache MINA SSHD server with SFTP, running in
 * the same process. Before each test, the sample book is compiled and the server is started with a
 * fresh EC host key and a single accepted user and password. user.home is pointed at a temporary
 * folder whose .ssh/known_hosts lists that key, so host checking by JSch succeeds. After each test
 * the property is restored and the server stopped. The tests cover upload with an RSA key file
 * present, with password only, and with a wrong password.
 */
package it.galnetia.ebook.gui;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Files;
import java.nio.file.Path;
import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.util.List;

import org.apache.sshd.common.config.keys.PublicKeyEntry;
import org.apache.sshd.common.file.virtualfs.VirtualFileSystemFactory;
import org.apache.sshd.common.keyprovider.KeyPairProvider;
import org.apache.sshd.server.SshServer;
import org.apache.sshd.sftp.server.SftpSubsystemFactory;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import com.jcraft.jsch.JSch;

import it.galnetia.ebook.Compila;
import it.galnetia.ebook.CompilaTest;
import javafx.scene.Scene;
import javafx.scene.control.DialogPane;
import javafx.scene.control.TextField;
import javafx.stage.Window;

/** Upload verso un server SFTP su 127.0.0.1, porta 22 (serve root): la porta la fissa Interfaccia. */
class UploadTest {

	@TempDir
	Path tmp;

	SshServer server;
	Path sito;
	Path radice;
	Path ssh;

	/**
	 * The real home is read when the instance is built, before prepara changes the property, so
	 * ferma can put it back.
	 */
	String casa = System.getProperty("user.home");

	@BeforeAll
	static void avviaFx() {
		InterfacciaTest.avviaFx();
	}

	@AfterEach
	void ferma() throws Exception {
		System.setProperty("user.home", casa);
		// stop(true) closes at once without waiting for open sessions.
		server.stop(true);
	}

	/** Compila il libro, avvia il server e prepara la casa dell'utente con known_hosts. */
	@BeforeEach
	void prepara() throws Exception {
		Path libro = CompilaTest.copiaEsempio(tmp);
		sito = tmp.resolve("sito");
		Compila.main(new String[] {"--quiet", libro.toString(), sito.toString()});

		// The server's file system root is the parent folder, so the remote path "remoto" given in
		// the server field maps onto radice.
		radice = Files.createDirectories(tmp.resolve("server").resolve("remoto"));
		KeyPair chiaveServer = KeyPairGenerator.getInstance("EC").generateKeyPair();
		server = SshServer.setUpDefaultServer();
		server.setHost("127.0.0.1");
		server.setPort(22);
		server.setKeyPairProvider(KeyPairProvider.wrap(chiaveServer));
		// Only one user and password pair is accepted, so any other password fails authentication.
		server.setPasswordAuthenticator((utente, password, sessione) -> "lettore".equals(utente) && "segreta".equals(password));
		server.setSubsystemFactories(List.of(new SftpSubsystemFactory()));
		server.setFileSystemFactory(new VirtualFileSystemFactory(radice.getParent()));
		server.start();

		ssh = Files.createDirectories(tmp.resolve("casa").resolve(".ssh"));
		// PublicKeyEntry.toString gives the key type and Base64 key, the form known_hosts expects
		// after the host name.
		Files.writeString(ssh.resolve("known_hosts"), "127.0.0.1 " + PublicKeyEntry.toString(chiaveServer.getPublic()) + "\n");
		// user.home becomes the folder that holds .ssh, where JSch-based code conventionally looks
		// for known_hosts and id_rsa.
		System.setProperty("user.home", ssh.getParent().toString());
	}

	/** Apre la finestra, riempie server, utente e password e preme Upload. */
	Scene upload(String password) throws Exception {
		Scene scena = InterfacciaTest.apri(tmp.resolve("libro").toString(), sito.toString());
		InterfacciaTest.suFx(() -> {
			((TextField) scena.lookup("#cServer")).setText("127.0.0.1/remoto");
			((TextField) scena.lookup("#cUname")).setText("lettore");
			((TextField) scena.lookup("#cPwd")).setText(password);
			return null;
		});
		InterfacciaTest.premi(scena, "Upload");
		return scena;
	}

	void verificaInviato() throws Exception {
		// The subfolder must be created remotely. Files are compared byte for byte, including a
		// binary image and a dot file.
		assertTrue(Files.isDirectory(radice.resolve("immagini")));
		for (String nome : new String[] {"index.html", "grafo.svg", ".htaccess", "immagini/wip.png", "03-Funzioni.xhtml"}) {
			assertArrayEquals(Files.readAllBytes(sito.resolve(nome)), Files.readAllBytes(radice.resolve(nome)), nome);
		}
	}

	@Test
	void uploadInviaIlSitoCompilato() throws Exception {
		// The key is not registered with the server, so the upload is expected to succeed by
		// password even with a private key file present.
		com.jcraft.jsch.KeyPair.genKeyPair(new JSch(), com.jcraft.jsch.KeyPair.RSA, 2048).writePrivateKey(ssh.resolve("id_rsa").toString());
		upload("segreta");
		verificaInviato();
	}

	@Test
	void senzaChiaveBastaLaPassword() throws Exception {
		upload("segreta");
		verificaInviato();
	}

	@Test
	void unaPasswordSbagliataSiMostraInUnAvvisoENonInvia() throws Exception {
		upload("sbagliata");
		assertTrue(InterfacciaTest.suFx(() -> Window.getWindows().stream().anyMatch(w -> w.getScene().getRoot() instanceof DialogPane
				&& "JSchException".equals(((DialogPane) w.getScene().getRoot()).getHeaderText()))));
		// The remote folder must stay empty: a failed login sends nothing.
		assertEquals(0, radice.toFile().list().length);
	}
}
