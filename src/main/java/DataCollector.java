/*
 * Reads one keyword per line from the file named by the second argument, queries a search page for
 * each keyword and scrapes the page's resultCount element into a hit count. The first argument
 * picks the mode: "1" requests each keyword once, while "2" keeps requesting a keyword until the
 * server answers 200. Both modes fill the three lists created in main. Each list that is not empty
 * is written to a text file in the working directory once all requests are done. The host comes
 * from the search.host system property and falls back to search.yahoo.com.
 */
import java.io.File;
import java.io.IOException;
import java.net.URI;
import java.net.URISyntaxException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;

import net.htmlparser.jericho.Element;
import net.htmlparser.jericho.Source;

import org.apache.commons.io.FileUtils;
import org.apache.http.HttpResponse;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;

public class DataCollector {

	public static void main(String[] args) throws IOException, URISyntaxException {

		// info_keywords  = array info antara keyword dan jumlah hasil search-nya
		// keywords_unresolved = array keyword yang mengalami pemrosesan error
		// info_keywords_unresolved = array information antara keyword dan status code-nya
		
		System.out.println(args[1]);
		
		List<String> keywordsUnresolved = new ArrayList<String>();
		List<String> infoKeywordsUnresolved = new ArrayList<String>();
		List<String> infoKeywords = new ArrayList<String>();

		// Each line, blank ones included, becomes one keyword, and a duplicate line is queried
		// once per occurrence.
		List<String> keywords = FileUtils.readLines(new File(args[1]));
		
		// A first argument other than "1" or "2" matches neither branch, so the file is read but
		// nothing is queried or written.
		if ("1".equals(args[0])) {
			System.out.println("Program 1 (MANUAL) berjalan...");

			programPertama(keywords, infoKeywords, keywordsUnresolved, infoKeywordsUnresolved);
		} else if ("2".equals(args[0])) {
			System.out.println("Program 2 (OTOMATIS) berjalan...");

			programKedua(keywords, infoKeywords, keywordsUnresolved, infoKeywordsUnresolved);
		}
	}

	/**
	 * Consumes the caller's list from the front. A keyword leaves the list only on status 200, so
	 * any other status repeats the request for the same keyword and appends another unresolved
	 * entry each time. A keyword that never gets 200 keeps the loop running.
	 */
	private static void programKedua(List<String> keywords, List<String> infoKeywords, List<String> keywordsUnresolved, List<String> infoKeywordsUnresolved) throws NumberFormatException, IOException, IllegalStateException, URISyntaxException {
		while (keywords.size() != 0) {
			String keyword = keywords.get(0);

			// The quoted keyword and the suffix are encoded together, so the keyword red car
			// becomes p=%22red+car%22NEAR+excellent.
			URI urlKeyword = new URI("http://" + System.getProperty("search.host", "search.yahoo.com") + "/yhs/search;_ylt=;_ylc=?p="
					+ URLEncoder.encode("\"" + keyword + "\"" + "NEAR excellent", "UTF-8"));
			HttpGet httpGet = new HttpGet(urlKeyword);
			HttpResponse response = new DefaultHttpClient().execute(httpGet);

			int statusCode = response.getStatusLine().getStatusCode();

			if (statusCode == 200) {
				// remove(Object) drops the first equal element, which is the head just read, so
				// later duplicates of this keyword stay queued.
				keywords.remove(keyword);

				Source source = new Source(response.getEntity().getContent());
				Element resultCountElement = source.getElementById("resultCount");
				// Thousands separators are stripped before parsing, so "1,234" becomes 1234. A
				// count above Integer.MAX_VALUE throws NumberFormatException. A page without a
				// resultCount element is recorded as unresolved with its status code.
				if (resultCountElement == null) {
					keywordsUnresolved.add(keyword);
					infoKeywordsUnresolved.add("Keyword : " + keyword + "\t\t" + "Status code: " + statusCode + "\t\t" + "URL: " + httpGet.getURI());
					System.out.println("Keyword : " + keyword + "\t\t" + "Status code: " + statusCode + "\t\t" + "URL: " + httpGet.getURI());
					continue;
				}
				int resultCount = Integer.parseInt(resultCountElement.getContent().toString().replaceAll(",", ""));

				infoKeywords.add("Keyword : " + keyword + "\t\t" + "Result Count: " + resultCount + "\t\t" + "URL: " + httpGet.getURI());

				System.out.println("Keyword : " + keyword + "\t\t" + "Result Count: " + resultCount + "\t\t" + "URL: " + httpGet.getURI());
			} else {
				keywordsUnresolved.add(keyword);
				
				infoKeywordsUnresolved.add("Keyword : " + keyword + "\t\t" + "Status code: " + statusCode + "\t\t" + "URL: " + httpGet.getURI());
				
				System.out.println("Keyword : " + keyword + "\t\t" + "Status code: " + statusCode + "\t\t"
						+ "URL: " + httpGet.getURI());
			}
		}

		// Files are written only after the loop ends. An exception from a request or from parsing
		// ends the run before any file is written, and an empty list leaves a file from an earlier
		// run untouched.
		if (infoKeywords.size() != 0) {
			FileUtils.writeLines(new File("info_keywords.txt"), infoKeywords);
		}

		if (keywordsUnresolved.size() != 0) {
			FileUtils.writeLines(new File("keywords_unresolved.txt"), keywordsUnresolved);
		}
		
		if (infoKeywordsUnresolved.size() != 0) {
			FileUtils.writeLines(new File("info_keywords_unresolved.txt"), infoKeywordsUnresolved);
		}
	}

	private static void programPertama(List<String> keywords, List<String> infoKeywords, List<String> keywordsUnresolved, List<String> infoKeywordsUnresolved) throws IOException, URISyntaxException, IllegalStateException, NumberFormatException {
		
		// Each keyword is requested exactly once and the list is left unchanged, so a failing
		// status is recorded once and never retried.
		for (String keyword : keywords) {
			URI urlKeyword = new URI("http://" + System.getProperty("search.host", "search.yahoo.com") + "/yhs/search;_ylt=;_ylc=?p="
					+ URLEncoder.encode("\"" + keyword + "\"" + "NEAR excellent", "UTF-8"));

			HttpGet httpGet = new HttpGet(urlKeyword);
			HttpResponse response = new DefaultHttpClient().execute(httpGet);

			int statusCode = response.getStatusLine().getStatusCode();

			if (statusCode == 200) {

				Source source = new Source(response.getEntity().getContent());
				Element resultCountElement = source.getElementById("resultCount");
				if (resultCountElement == null) {
					keywordsUnresolved.add(keyword);
					infoKeywordsUnresolved.add("Keyword : " + keyword + "\t\t" + "Status code: " + statusCode + "\t\t" + "URL: " + httpGet.getURI());
					System.out.println("Keyword : " + keyword + "\t\t" + "Status code: " + statusCode + "\t\t" + "URL: " + httpGet.getURI());
					continue;
				}
				// A count that does not parse as an int propagates out of this method, and the
				// results gathered so far are not written.
				int resultCount = Integer.parseInt(resultCountElement.getContent().toString().replaceAll(",", ""));

				infoKeywords.add("Keyword : " + keyword + "\t\t" + "Result Count: " + resultCount + "\t\t" + "URL: " + httpGet.getURI());
				
				System.out.println("Keyword : " + keyword + "\t\t" + "Result Count: " + resultCount + "\t\t" + "URL: " + httpGet.getURI());
			} else {
				keywordsUnresolved.add(keyword);
				
				infoKeywordsUnresolved.add("Keyword : " + keyword + "\t\t" + "Status code: " + statusCode + "\t\t" + "URL: " + httpGet.getURI());
				
				System.out.println("Keyword : " + keyword + "\t\t" + "Status code: " + statusCode + "\t\t"
						+ "URL: " + httpGet.getURI());
			}
		}

		// Both modes use the same file names, so running either mode overwrites whatever the other
		// mode left.
		if (infoKeywords.size() != 0) {
			FileUtils.writeLines(new File("info_keywords.txt"), infoKeywords);
		}

		if (keywordsUnresolved.size() != 0) {
			FileUtils.writeLines(new File("keywords_unresolved.txt"), keywordsUnresolved);
		}
		
		if (infoKeywordsUnresolved.size() != 0) {
			FileUtils.writeLines(new File("info_keywords_unresolved.txt"), infoKeywordsUnresolved);
		}
		
	}
}
