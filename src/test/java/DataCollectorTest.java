/*
 * Runs DataCollector.main end to end: each test writes a three-keyword file into a temporary
 * folder, points the system property search.host at a local HTTP server, and calls main with a
 * mode and that file's path. It then reads the three output files main leaves in the working
 * directory. Mode "3" must write none of them. Modes "1" and "2" are checked against a server that
 * answers every second request with status 999. tearDown stops the server and deletes those files,
 * so one test's output never reaches the next.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.io.IOException;
import java.net.InetSocketAddress;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.apache.commons.io.FileUtils;
import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import com.sun.net.httpserver.HttpServer;

public class DataCollectorTest {

	@Rule
	public TemporaryFolder folder = new TemporaryFolder();

	private HttpServer server;

	@After
	public void tearDown() {
		if (server != null) {
			server.stop(0);
		}
		// The output files are relative paths in the working directory, not in the temporary
		// folder, so the rule does not remove them.
		for (String name : new String[] { "info_keywords.txt", "keywords_unresolved.txt", "info_keywords_unresolved.txt" }) {
			new File(name).delete();
		}
	}

	private String keywordFile() throws IOException {
		File file = folder.newFile("keywords.txt");
		FileUtils.writeLines(file, Arrays.asList("food", "room", "view"));
		return file.getPath();
	}

	// Stand-in yang menolak setiap request ke-2, dengan 1200 dokumen untuk "food".
	private void startSearchServer() throws IOException {
		List<String> corpus = new ArrayList<String>();
		// Only these 1200 lines match "food", and the server writes that count with a grouping
		// separator, as 1,200.
		for (int i = 0; i < 1200; i++) {
			corpus.add("The food was excellent.");
		}
		corpus.add("The view was excellent.");
		corpus.add("The room was excellent.");
		File file = folder.newFile("corpus.txt");
		FileUtils.writeLines(file, corpus);
		// Requests are counted from 1 with n = 2, so requests 2, 4, 6 and so on get 999.
		server = SearchServer.start(0, file, 2);
		// Port 0 lets the system choose a free port, and main reads this property, so it must be
		// set before main is called.
		System.setProperty("search.host", "localhost:" + server.getAddress().getPort());
	}

	private List<String> read(String name) throws IOException {
		return FileUtils.readLines(new File(name), "UTF-8");
	}

	@Test
	public void otherModeWritesNothing() throws Exception {
		DataCollector.main(new String[] { "3", keywordFile() });

		assertFalse(new File("info_keywords.txt").exists());
		assertFalse(new File("keywords_unresolved.txt").exists());
		assertFalse(new File("info_keywords_unresolved.txt").exists());
	}

	@Test
	public void manualModeAsksOnceAndRecordsFailures() throws Exception {
		startSearchServer();
		// Trace: food is request 1 (200), room is request 2 (999), view is request 3 (200), so
		// only room is unresolved.
		DataCollector.main(new String[] { "1", keywordFile() });

		List<String> info = read("info_keywords.txt");
		assertEquals(2, info.size());
		assertTrue(info.get(0).startsWith("Keyword : food\t\tResult Count: 1200\t\tURL: http://localhost:"));
		assertTrue(info.get(0).endsWith("/yhs/search;_ylt=;_ylc=?p=%22food%22NEAR+excellent"));
		assertTrue(info.get(1).startsWith("Keyword : view\t\tResult Count: 1\t\t"));
		assertEquals(Arrays.asList("room"), read("keywords_unresolved.txt"));
		List<String> infoUnresolved = read("info_keywords_unresolved.txt");
		assertEquals(1, infoUnresolved.size());
		assertTrue(infoUnresolved.get(0).startsWith("Keyword : room\t\tStatus code: 999\t\t"));
	}

	@Test
	public void automaticModeRetriesUntilStatus200() throws Exception {
		startSearchServer();
		// Trace: food 1 (200), room 2 (999), room 3 (200), view 4 (999), view 5 (200), so room and
		// view each fail once before succeeding.
		DataCollector.main(new String[] { "2", keywordFile() });

		List<String> info = read("info_keywords.txt");
		assertEquals(3, info.size());
		assertTrue(info.get(0).startsWith("Keyword : food\t\tResult Count: 1200\t\t"));
		assertTrue(info.get(1).startsWith("Keyword : room\t\tResult Count: 1\t\t"));
		assertTrue(info.get(2).startsWith("Keyword : view\t\tResult Count: 1\t\t"));
		assertEquals(Arrays.asList("room", "view"), read("keywords_unresolved.txt"));
		List<String> infoUnresolved = read("info_keywords_unresolved.txt");
		assertEquals(2, infoUnresolved.size());
		assertTrue(infoUnresolved.get(0).startsWith("Keyword : room\t\tStatus code: 999\t\t"));
		assertTrue(infoUnresolved.get(1).startsWith("Keyword : view\t\tStatus code: 999\t\t"));
	}

	@Test
	public void pageWithoutResultCountIsRecordedAsUnresolved() throws Exception {
		server = HttpServer.create(new InetSocketAddress("localhost", 0), 0);
		// Status 200 with an empty body has no resultCount element, so every keyword should be
		// recorded as unresolved with status 200.
		server.createContext("/", exchange -> {
			exchange.sendResponseHeaders(200, 0);
			exchange.close();
		});
		server.start();
		System.setProperty("search.host", "localhost:" + server.getAddress().getPort());
		String keywords = keywordFile();
		for (String mode : new String[] { "1", "2" }) {
			DataCollector.main(new String[] { mode, keywords });
			assertEquals(Arrays.asList("food", "room", "view"), read("keywords_unresolved.txt"));
			assertTrue(read("info_keywords_unresolved.txt").get(2).startsWith("Keyword : view\t\tStatus code: 200\t\t"));
			// Deleting this file lets the next mode's list be read from a file written only by
			// that run.
			new File("keywords_unresolved.txt").delete();
		}
	}
}
