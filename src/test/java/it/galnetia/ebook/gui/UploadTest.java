package it.galnetia.ebook.gui;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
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
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import com.jcraft.jsch.JSch;

import it.galnetia.ebook.Compila;
import it.galnetia.ebook.CompilaTest;
import javafx.scene.Scene;
import javafx.scene.control.TextField;

/** Upload verso un server SFTP su 127.0.0.1, porta 22 (serve root): la porta la fissa Interfaccia. */
class UploadTest {

	@TempDir
	Path tmp;

	SshServer server;

	String casa = System.getProperty("user.home");

	@BeforeAll
	static void avviaFx() {
		InterfacciaTest.avviaFx();
	}

	@AfterEach
	void ferma() throws Exception {
		System.setProperty("user.home", casa);
		server.stop(true);
	}

	@Test
	void uploadInviaIlSitoCompilato() throws Exception {
		Path libro = CompilaTest.copiaEsempio(tmp);
		Path sito = tmp.resolve("sito");
		Compila.main(new String[] {"--quiet", libro.toString(), sito.toString()});

		Path radice = Files.createDirectories(tmp.resolve("server").resolve("remoto"));
		KeyPair chiaveServer = KeyPairGenerator.getInstance("EC").generateKeyPair();
		server = SshServer.setUpDefaultServer();
		server.setHost("127.0.0.1");
		server.setPort(22);
		server.setKeyPairProvider(KeyPairProvider.wrap(chiaveServer));
		server.setPasswordAuthenticator((utente, password, sessione) -> "lettore".equals(utente) && "segreta".equals(password));
		server.setSubsystemFactories(List.of(new SftpSubsystemFactory()));
		server.setFileSystemFactory(new VirtualFileSystemFactory(radice.getParent()));
		server.start();

		// la casa dell'utente: known_hosts con la chiave del server e una id_rsa
		Path ssh = Files.createDirectories(tmp.resolve("casa").resolve(".ssh"));
		Files.writeString(ssh.resolve("known_hosts"), "127.0.0.1 " + PublicKeyEntry.toString(chiaveServer.getPublic()) + "\n");
		com.jcraft.jsch.KeyPair.genKeyPair(new JSch(), com.jcraft.jsch.KeyPair.RSA, 2048).writePrivateKey(ssh.resolve("id_rsa").toString());
		System.setProperty("user.home", ssh.getParent().toString());

		Scene scena = InterfacciaTest.apri(libro.toString(), sito.toString());
		InterfacciaTest.suFx(() -> {
			((TextField) scena.lookup("#cServer")).setText("127.0.0.1/remoto");
			((TextField) scena.lookup("#cUname")).setText("lettore");
			((TextField) scena.lookup("#cPwd")).setText("segreta");
			return null;
		});
		InterfacciaTest.premi(scena, "Upload");

		assertTrue(Files.isDirectory(radice.resolve("immagini")));
		for (String nome : new String[] {"index.html", "grafo.svg", ".htaccess", "immagini/wip.png", "03-Funzioni.xhtml"}) {
			assertArrayEquals(Files.readAllBytes(sito.resolve(nome)), Files.readAllBytes(radice.resolve(nome)), nome);
		}
	}
}
