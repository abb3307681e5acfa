// Stand-in (pengganti) untuk situs pencarian yang tidak terjangkau dari mesin ini, bukan situs aslinya.
// Jalankan: java stubs/SearchServer.java PORT CORPUS [N]
// GET /yhs/search?p="frasa"NEAR kata menghitung baris CORPUS (satu dokumen per baris) yang memuat
// frasa dan kata itu (huruf besar/kecil diabaikan), lalu menulis jumlahnya di elemen id resultCount.
// Jika N diberikan, setiap request ke-N ditolak dengan status 999 (request yang dibatasi).

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.List;
import java.util.Locale;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import com.sun.net.httpserver.HttpServer;

public class SearchServer {

	public static void main(String[] args) throws IOException {
		HttpServer server = start(Integer.parseInt(args[0]), new File(args[1]), args.length > 2 ? Integer.parseInt(args[2]) : 0);
		System.out.println("SearchServer berjalan di port " + server.getAddress().getPort());
	}

	public static HttpServer start(int port, File corpus, final int n) throws IOException {
		final List<String> documents = Files.readAllLines(corpus.toPath(), StandardCharsets.UTF_8);
		final Pattern query = Pattern.compile("\"(.*)\"NEAR\\s+(\\S+)");
		final int[] requests = new int[1];

		HttpServer server = HttpServer.create(new InetSocketAddress("localhost", port), 0);
		server.createContext("/yhs/search", exchange -> {
			String rawQuery = exchange.getRequestURI().getRawQuery();
			String p = rawQuery != null && rawQuery.startsWith("p=") ? URLDecoder.decode(rawQuery.substring(2), "UTF-8") : "";
			Matcher matcher = query.matcher(p);

			requests[0]++;
			if (n > 0 && requests[0] % n == 0) {
				exchange.sendResponseHeaders(999, -1);
			} else if (!matcher.matches()) {
				exchange.sendResponseHeaders(400, -1);
			} else {
				String phrase = matcher.group(1).toLowerCase(Locale.ROOT);
				String word = matcher.group(2).toLowerCase(Locale.ROOT);
				int count = 0;
				for (String document : documents) {
					String lower = document.toLowerCase(Locale.ROOT);
					if (lower.contains(phrase) && lower.contains(word)) {
						count++;
					}
				}

				byte[] page = String.format(Locale.US, "<html><body><span id=\"resultCount\">%,d</span></body></html>", count)
						.getBytes(StandardCharsets.UTF_8);
				exchange.getResponseHeaders().set("Content-Type", "text/html; charset=UTF-8");
				exchange.sendResponseHeaders(200, page.length);
				try (OutputStream body = exchange.getResponseBody()) {
					body.write(page);
				}
			}
			exchange.close();
		});
		server.start();
		return server;
	}
}
