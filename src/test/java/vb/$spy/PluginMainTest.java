package vb.$spy;

import static java.nio.charset.StandardCharsets.UTF_8;
import static org.junit.Assert.*;

import java.io.*;
import java.net.*;
import java.nio.file.*;
import java.util.*;
import java.util.concurrent.Callable;
import java.util.logging.Logger;

import org.bukkit.Server;
import org.junit.*;
import org.junit.rules.TemporaryFolder;

public class PluginMainTest {

	private static final Logger log = Logger.getLogger("Spy");
	private static final List<String> logged = new ArrayList<>();
	/** SpigotMC's update address answers with this file. */
	private static Path latestVersion;

	@Rule
	public TemporaryFolder plugins = new TemporaryFolder();

	@BeforeClass
	public static void answerUpdateCheck() {
		URL.setURLStreamHandlerFactory(protocol -> !protocol.equals("https") ? null : new URLStreamHandler() {
			@Override
			protected URLConnection openConnection(URL url) throws IOException {
				return latestVersion.toUri().toURL().openConnection();
			}
		});
		log.setFilter(record -> logged.add(record.getMessage()));
	}

	/** Starts the server, types the lines (a Callable runs between two) and returns what it printed. */
	private String run(Object... steps) throws Exception {
		latestVersion = plugins.getRoot().toPath().resolve("latest");
		Iterator<Object> next = Arrays.asList(steps).iterator();
		System.setIn(new SequenceInputStream(new Enumeration<InputStream>() {
			public boolean hasMoreElements() {
				return next.hasNext();
			}

			public InputStream nextElement() {
				Object step = next.next();
				try {
					return new ByteArrayInputStream(step instanceof Callable ? ((Callable<byte[]>) step).call() : (step + "\n").getBytes(UTF_8));
				} catch (Exception e) {
					throw new IllegalStateException(e);
				}
			}
		}));
		PrintStream stdout = System.out;
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		System.setOut(new PrintStream(out, true, "UTF-8"));
		try {
			Server.main(new String[] {plugins.getRoot().getPath()});
		} finally {
			System.setOut(stdout);
		}
		return out.toString("UTF-8");
	}

	/** Writes a file of the plug-in folder; as a step it types nothing. */
	private byte[] write(String file, String text) throws IOException {
		Files.write(plugins.getRoot().toPath().resolve(file), text.getBytes(UTF_8));
		return new byte[0];
	}

	private static void assertContains(String out, String... parts) {
		for (String part : parts) {
			assertTrue(out, out.contains(part));
		}
	}

	@Test
	public void firstStartWritesConfig() throws Exception {
		run("stop");
		assertTrue(new File(plugins.getRoot(), "Spy/config.yml").exists());
	}

	@Test
	public void updateCheckLogsItsAnswerWhenAsked() throws Exception {
		logged.clear();
		run();
		write("latest", "1.0");
		run();
		write("latest", "2.0");
		run();
		write("Spy/config.yml", "Update_Notify: false");
		run();
		assertEquals(3, logged.size());
		assertContains(logged.get(0), "Cannot look for updates: ");
		assertEquals("There is not a new update available.", logged.get(1));
		assertContains(logged.get(2), "There is a new update available: 2.0");
	}

	@Test
	public void spyOnAndOff() throws Exception {
		String out = run("perm Alice spy.use", "Alice> /spy on", "Bob> /list", "Alice> /cspy off", "Bob> /help");
		assertContains(out, "[Alice] §aCommand spy enabled.", "§f/list", "[Alice] §cCommand spy disabled.");
		assertFalse(out.contains("§f/help"));
	}

	@Test
	public void reloadTakesTheEditedConfig() throws Exception {
		Callable<byte[]> edit = () -> write("Spy/config.yml", "Permissions: {Use: {Perm: spy.admin, No_Perms: Denied}}\nSpy_Reload: {Message: '&aReloaded'}");
		assertContains(run("perm Alice spy.use", edit, "Alice> /spy reload", "Alice> /spy on"), "[Alice] §aReloaded\n[Alice] Denied\n");
	}

	@Test
	public void refusals() throws Exception {
		assertContains(run("perm Alice spy.use", "Alice> /spy", "Bob> /spy on", "spy on"), "[Alice] §cUsage: /spy <on|off|reload>",
				"[Bob] §cYou do not have permission to use this command.", "[Console] §cOnly players can use this command.");
	}

	@Test
	public void feedOfPlayerCommandGoesToSpiesOnly() throws Exception {
		String out = run("perm Alice spy.use", "Alice> /spy on", "Carl> hi", "Bob> /say \"hi\" \\o/");
		assertContains(out, "[Alice] {\"clickEvent\":{\"action\":\"suggest_command\",\"value\":\"/msg Bob \"},"
				+ "\"hoverEvent\":{\"action\":\"show_text\",\"value\":[{\"text\":\"§e/msg Bob\"}]},"
				+ "\"text\":\"§8[§cSpy§8] §7Bob: §f/say \\u0027\\u0027hi\\u0027\\u0027 \\\\o/\"}");
		assertFalse(out.contains("[Carl] {"));
	}

	@Test
	public void feedOfConsoleCommand() throws Exception {
		assertContains(run("perm Alice spy.use", "Alice> /spy on", "list"),
				"\"value\":\"/msg Console \"", "\"text\":\"§e/msg Console\"", "§7Console: §f/list\"}");
	}

	@Test
	public void tabCompletesSubCommands() throws Exception {
		assertContains(run("Alice tab> /spy ", "Alice tab> /cspy o", "Alice tab> /spy:spy of", "Alice tab> /spy r"),
				"[Alice] tab: [on, off, reload]", "[Alice] tab: [on, off]", "[Alice] tab: [off]", "[Alice] tab: [reload]");
	}

	@Test
	public void spiesSurviveRestart() throws Exception {
		run("perm Alice spy.use", "Alice> /spy on", "stop");
		assertContains(run("Alice> hi", "Bob> /list"), "[Alice] {");
		run("perm Alice spy.use", "Alice> /spy off");
		assertFalse(run("Alice> hi", "Bob> /list").contains("[Alice] {"));
		write("Spy/variables.dat", "lost");
		run();
		assertTrue(new File(plugins.getRoot(), "Spy/variables.dat.bak").exists());
	}
}
