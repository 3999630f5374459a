// Stand-in for the game server (and the Graph API's feed endpoint), written for the tests and the
// start: an HTTP server on 127.0.0.1 that keeps everything in memory.
package gameserver;

import com.fenlezo.wordpursuit.message.Item;
import com.fenlezo.wordpursuit.message.ItemRequest;
import com.fenlezo.wordpursuit.message.ItemRequestRequest;
import com.fenlezo.wordpursuit.message.LoginResponse;
import com.fenlezo.wordpursuit.message.Memo;
import com.fenlezo.wordpursuit.message.MemoRequest;
import com.fenlezo.wordpursuit.message.MemoResponse;
import com.fenlezo.wordpursuit.message.OptOutRequest;
import com.fenlezo.wordpursuit.message.OptOutResponse;
import com.fenlezo.wordpursuit.message.Record;
import com.fenlezo.wordpursuit.message.RecordsRequest;
import com.fenlezo.wordpursuit.message.RecordsResponse;
import com.fenlezo.wordpursuit.message.RegistrationRequest;
import com.fenlezo.wordpursuit.message.RegistrationResponse;
import com.fenlezo.wordpursuit.message.Request;
import com.fenlezo.wordpursuit.message.Response;
import com.fenlezo.wordpursuit.message.SendItemRequest;
import com.fenlezo.wordpursuit.message.SubmitFriendsRequest;
import com.fenlezo.wordpursuit.message.SubmitResultRequest;
import com.fenlezo.wordpursuit.message.SubmitSyncGameResultRequest;
import com.fenlezo.wordpursuit.message.SyncGameDef;
import com.fenlezo.wordpursuit.message.SyncGameResponse;
import com.fenlezo.wordpursuit.message.SyncGameResultsRequest;
import com.fenlezo.wordpursuit.message.SyncGameResultsResponse;
import com.fenlezo.wordpursuit.message.UpdateStageRequest;
import com.fenlezo.wordpursuit.model.GameResult;
import com.fenlezo.wordpursuit.model.SyncGameResult;
import com.google.gson.Gson;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.UncheckedIOException;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.TreeMap;

/**
 * Reads each request into the app's message class named by its servlet path (records ->
 * RecordsRequest) and answers with the matching Response class as JSON. Its API takes and returns
 * JDK types only, since the app's own copies of the message classes live in another class loader.
 */
public class GameServer {

	private static final String SECRET = "YOUR_SECRET";
	private static final String MESSAGES = "com.fenlezo.wordpursuit.message.";
	private static final long SESSION = 180000;
	private static final String[] TARGETS = {"SCORE", "WORD_COUNT", "DIAMOND", "RUBY", "SAPPHIRE"};
	private static final String[] GEMS = {"", "", ";DI,4", ";RU,4", ";SA,4"};

	private static final Gson gson = new Gson();
	private static final Random random = new Random();
	private static final Map<String, Integer> devices = new HashMap<>();
	private static final Map<Integer, String> facebookIDs = new HashMap<>();
	private static final List<Kept> results = new ArrayList<>();
	private static final Map<Integer, List<Memo>> memos = new HashMap<>();
	private static final Map<Integer, List<String>> friends = new HashMap<>();
	private static final Map<Integer, Map<Integer, int[]>> stages = new HashMap<>();
	private static final Map<Long, Map<Integer, SyncGameResult>> syncResults = new HashMap<>();
	private static final List<String> posts = new ArrayList<>();
	private static final List<String> log = new ArrayList<>();
	private static HttpServer server;
	private static String url;
	private static long t0;
	private static int lastMemoKey;

	/** A submitted level result with the install that sent it. */
	private static class Kept {
		final int installKey;
		final Record record;

		Kept(int installKey, Record record) {
			this.installKey = installKey;
			this.record = record;
		}
	}

	public static synchronized String start() {
		if (server == null) {
			// Without it each reply waits ~40 ms on loopback for the client's delayed ACK.
			System.setProperty("sun.net.httpserver.nodelay", "true");
			try {
				server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
			} catch (IOException e) {
				throw new UncheckedIOException(e);
			}
			server.createContext("/", exchange -> reply(exchange, false));
			server.createContext("/graph/", exchange -> reply(exchange, true));
			server.start();
			url = "http://127.0.0.1:" + server.getAddress().getPort() + "/";
			System.setProperty("wordpursuit.server", url);
			System.setProperty("wordpursuit.graph", url + "graph/");
			reset();
		}
		return url;
	}

	public static synchronized void reset() {
		devices.clear();
		facebookIDs.clear();
		results.clear();
		memos.clear();
		friends.clear();
		stages.clear();
		syncResults.clear();
		posts.clear();
		log.clear();
		lastMemoKey = 0;
		t0 = System.currentTimeMillis();
	}

	public static synchronized int addInstall(String deviceID, String facebookID) {
		return register(deviceID, facebookID);
	}

	public static synchronized List<String> memos(int installKey) {
		List<String> list = new ArrayList<>();
		for (Memo m : memos.getOrDefault(installKey, List.of())) {
			list.add(m.getMemoType() + " " + m.getItem() + " " + m.getItemCount() + " " + m.getStageID());
		}
		return list;
	}

	public static synchronized List<String> posts() {
		return new ArrayList<>(posts);
	}

	public static synchronized List<String> requests() {
		return new ArrayList<>(log);
	}

	/** The app's ServerAgent writes and reads in the default charset, so this does too. */
	private static void reply(HttpExchange exchange, boolean graph) throws IOException {
		long received = System.currentTimeMillis();
		String body = new String(exchange.getRequestBody().readAllBytes());
		String path = exchange.getRequestURI().getPath();
		String answer;
		int status = 200;
		try {
			answer = graph ? feed(path, body) : answer(path.substring(1), body, received);
		} catch (ClassNotFoundException e) {
			answer = null;
		} catch (Exception e) {
			e.printStackTrace();
			answer = "";
			status = 500;
		}
		byte[] bytes = answer == null ? new byte[0] : answer.getBytes();
		exchange.sendResponseHeaders(answer == null ? 404 : status, bytes.length == 0 ? -1 : bytes.length);
		exchange.getResponseBody().write(bytes);
		exchange.close();
	}

	/**
	 * Only a path ending in /me/feed is answered, and any other path under graph/ gets a 404,
	 * whereas the Graph API serves many other endpoints.
	 */
	private static synchronized String feed(String path, String body) {
		if (!path.endsWith("/me/feed")) {
			return null;
		}
		Map<String, String> form = new HashMap<>();
		for (String pair : body.split("&")) {
			String[] kv = pair.split("=", 2);
			form.put(kv[0], kv.length > 1 ? URLDecoder.decode(kv[1], StandardCharsets.UTF_8) : "");
		}
		// Any access token is taken as it comes and the post is only kept in memory, whereas the
		// Graph API checks the token and answers an invalid one with an error instead of an id.
		posts.add(form.get("access_token") + " " + form.get("message"));
		return "{\"id\":\"" + posts.size() + "\"}";
	}

	private static synchronized String answer(String path, String body, long received) throws Exception {
		String type = MESSAGES + Character.toUpperCase(path.charAt(0)) + path.substring(1);
		Request request = (Request) gson.fromJson(body, Class.forName(type + "Request"));
		Response response = (Response) Class.forName(type + "Response")
				.getConstructor(Request.class, long.class).newInstance(request, received);
		if (request.isHashValid(SECRET)) {
			log.add(request.toString());
			fill(path, request, response);
			response.setStatusCode(Response.SUCCESS);
		} else {
			response.setStatusCode(Response.INVALID_HASH);
		}
		response.setTimestamp();
		// Whatever is kept after this reply is stamped later than it (memo's lastGetMemo is one).
		Thread.sleep(1);
		return gson.toJson(response);
	}

	private static void fill(String path, Request request, Response response) {
		int key = request.getInstallKey();
		String fb = request.getFacebookID();
		// An install's Facebook id is the last one its requests carried.
		if (key != 0 && fb != null) {
			facebookIDs.put(key, fb);
		}
		long n = (System.currentTimeMillis() - t0) / SESSION;
		SyncGameDef next = game(n + 1);
		switch (path) {
		case "registration":
			RegistrationRequest reg = (RegistrationRequest) request;
			RegistrationResponse regResp = (RegistrationResponse) response;
			regResp.setPreviousInstall(devices.containsKey(reg.getDeviceID()));
			regResp.setInstallKey(register(reg.getDeviceID(), fb));
			regResp.setToken(random.nextInt(Integer.MAX_VALUE) + 1);
			break;
		case "login":
			LoginResponse login = (LoginResponse) response;
			login.setToken(random.nextInt(Integer.MAX_VALUE) + 1);
			Map<Integer, Record> mine = new TreeMap<>();
			for (Kept k : results) {
				if (fb != null && fb.equals(k.record.facebookID)) {
					mine.merge(k.record.levelID, k.record, GameServer::better);
				}
			}
			login.setMyRecords(new ArrayList<>(mine.values()));
			login.setStageTriplets(new ArrayList<>(stages.getOrDefault(key, Map.of()).values()));
			login.setNewFriends(new ArrayList<>(friends.getOrDefault(key, List.of())));
			break;
		case "submitResult":
			GameResult result = ((SubmitResultRequest) request).getResult();
			results.add(new Kept(key, new Record(fb == null ? "" : fb, request.getUserName(), result.levelId,
					result.score, System.currentTimeMillis())));
			break;
		case "records":
			RecordsRequest rec = (RecordsRequest) request;
			Map<String, Record> best = new HashMap<>();
			for (Kept k : results) {
				Record r = k.record;
				if (r.levelID == rec.getLevelID() && r.score >= rec.getMinScore() && r.timestamp > rec.getLastTimestamp()) {
					best.merge(r.facebookID.isEmpty() ? "#" + k.installKey : r.facebookID, r, GameServer::better);
				}
			}
			List<Record> records = new ArrayList<>(best.values());
			Collections.sort(records);
			((RecordsResponse) response).setRecords(new ArrayList<>(records.subList(0, Math.min(50, records.size()))));
			break;
		case "sendItem":
			SendItemRequest send = (SendItemRequest) request;
			queue(send.getRecipientInstallKey(), Memo.Type.GIFT, send.getItem(), send.getItemCount(),
					send.getStageID(), send.getMessage(), request);
			break;
		case "itemRequest":
			for (ItemRequest ir : ((ItemRequestRequest) request).getItemRequests()) {
				for (Map.Entry<Integer, String> e : facebookIDs.entrySet()) {
					if (e.getValue().equals(ir.recipientFacebookID)) {
						queue(e.getKey(), Memo.Type.REQUEST, ir.item, 1, ir.stageID, ir.message, request);
					}
				}
			}
			break;
		case "memo":
			List<Memo> newer = new ArrayList<>();
			for (Memo m : memos.getOrDefault(key, List.of())) {
				if (m.getTimestamp() > ((MemoRequest) request).getLastGetMemo()) {
					newer.add(m);
				}
			}
			// The app takes a null list as "nothing new" and an empty one as news to show.
			((MemoResponse) response).setMemos(newer.isEmpty() ? null : newer);
			break;
		case "syncGame":
			SyncGameResponse sync = (SyncGameResponse) response;
			sync.setLastGame(game(n));
			sync.setLastGameHash(request.md5(text(game(n))));
			sync.setNextGame(next);
			sync.setNextGameHash(request.md5(text(next)));
			break;
		case "submitSyncGameResult":
			SyncGameResult sgr = ((SubmitSyncGameResultRequest) request).getResult();
			syncResults.computeIfAbsent(sgr.startTime, t -> new LinkedHashMap<>()).put(key, sgr);
			break;
		case "syncGameResults":
			SyncGameResultsResponse sgrResp = (SyncGameResultsResponse) response;
			long startTime = ((SyncGameResultsRequest) request).getStartTime();
			List<SyncGameResult> kept = new ArrayList<>(syncResults.getOrDefault(startTime, Map.of()).values());
			Collections.sort(kept);
			sgrResp.setResults(kept);
			sgrResp.setNextGame(next);
			sgrResp.setNextGameHash(request.md5(text(next)));
			break;
		case "optOut":
			((OptOutResponse) response).setOptOut(((OptOutRequest) request).isOptOut());
			break;
		case "submitFriends":
			friends.put(key, new ArrayList<>(Arrays.asList(((SubmitFriendsRequest) request).getFriends())));
			break;
		case "updateStage":
			UpdateStageRequest stage = (UpdateStageRequest) request;
			int id = stage.getStageID();
			// Kept as the app merges it on login: neither paid nor the keys go back.
			stages.computeIfAbsent(key, k -> new TreeMap<>()).merge(id,
					new int[] {id, stage.isPaid() ? 1 : 0, stage.getAcquiredKeys()},
					(a, b) -> new int[] {id, Math.max(a[1], b[1]), Math.max(a[2], b[2])});
			break;
		default: // upSync, invitation, updateBalance, submitPurchaseInfo
		}
	}

	private static int register(String deviceID, String facebookID) {
		int key = devices.computeIfAbsent(deviceID, d -> devices.size() + 1);
		if (facebookID != null) {
			facebookIDs.put(key, facebookID);
		}
		return key;
	}

	private static Record better(Record a, Record b) {
		return b.score > a.score ? b : a;
	}

	private static void queue(int installKey, Memo.Type type, Item item,
			int count, int stageID, String message, Request from) {
		Memo m = new Memo();
		m.setMemoKey(++lastMemoKey);
		m.setMemoType(type);
		m.setItem(item);
		m.setItemCount(count);
		m.setStageID(stageID);
		m.setMessage(message);
		m.setSenderName(from.getUserName());
		m.setSenderFacebookID(from.getFacebookID());
		m.setSenderInstallKey(from.getInstallKey());
		m.setTimestamp(System.currentTimeMillis());
		memos.computeIfAbsent(installKey, k -> new ArrayList<>()).add(m);
	}

	/** Session n of the sync game, starting 180 s after session n-1, its target chosen by n. */
	private static SyncGameDef game(long n) {
		SyncGameDef def = new SyncGameDef();
		def.startTime = t0 + SESSION * n;
		def.rowCount = 7;
		def.columnCount = 7;
		def.targetType = TARGETS[(int) (n % TARGETS.length)];
		def.tileProbabilitiesString = "RE,30;DO,3;TR,2;CO,3;AD,1;MI,2" + GEMS[(int) (n % GEMS.length)];
		return def;
	}

	private static String text(SyncGameDef def) {
		return def + def.tileProbabilitiesString;
	}
}
