/*
 * Builds each outgoing message object the client sends. Every create method makes a new request,
 * fills the shared header with initHeader, sets that call's own fields from its arguments or from
 * the application singleton, and calls computeHash with the shared secret as its last step. A
 * field set on a returned request after that call would be set after the hash was computed. All
 * methods are static and keep no state beyond the secret.
 */
package com.fenlezo.wordpursuit.app;

import com.fenlezo.wordpursuit.message.InvitationRequest;
import com.fenlezo.wordpursuit.message.Item;
import com.fenlezo.wordpursuit.message.ItemRequest;
import com.fenlezo.wordpursuit.message.ItemRequestRequest;
import com.fenlezo.wordpursuit.message.LoginRequest;
import com.fenlezo.wordpursuit.message.MemoRequest;
import com.fenlezo.wordpursuit.message.OptOutRequest;
import com.fenlezo.wordpursuit.message.RecordsRequest;
import com.fenlezo.wordpursuit.message.RegistrationRequest;
import com.fenlezo.wordpursuit.message.Request;
import com.fenlezo.wordpursuit.message.SendItemRequest;
import com.fenlezo.wordpursuit.message.SubmitFriendsRequest;
import com.fenlezo.wordpursuit.message.SubmitPurchaseInfoRequest;
import com.fenlezo.wordpursuit.message.SubmitResultRequest;
import com.fenlezo.wordpursuit.message.SubmitSyncGameResultRequest;
import com.fenlezo.wordpursuit.message.SyncGameRequest;
import com.fenlezo.wordpursuit.message.SyncGameResultsRequest;
import com.fenlezo.wordpursuit.message.UpSyncRequest;
import com.fenlezo.wordpursuit.message.UpdateBalanceRequest;
import com.fenlezo.wordpursuit.message.UpdateStageRequest;
import com.fenlezo.wordpursuit.model.GameResult;
import com.fenlezo.wordpursuit.model.GameResultSummary;
import com.fenlezo.wordpursuit.model.SyncGameResult;

import java.util.List;

public class RequestFactory {
	/**
	 * The key passed to every computeHash call in this class.
	 */
	private static String secret = "YOUR_SECRET";

	/**
	 * Reads install key, Facebook ID, token and user name from the application when called, so
	 * each request carries the values current at build time.
	 */
	private static void initHeader(Request req) {
		WordPursuitApplication app = WordPursuitApplication.getInstance();
		req.setInstallKey(app.getInstallID());
		req.setFacebookID(app.getFacebookID());
		req.setToken(app.getToken());
		req.setUserName(app.getUserName());
	}

	public static RegistrationRequest createRegistrationRequest(
			String deviceID, String deviceModel, int androidLevel,
			int appVersion, String userName) {
		RegistrationRequest req = new RegistrationRequest();
		initHeader(req);

		req.setDeviceID(deviceID);
		req.setDeviceModel(deviceModel);
		req.setAndroidLevel(androidLevel);
		req.setAppVersion(appVersion);
		// Replaces the user name from the header with the name the caller passes in.
		req.setUserName(userName);

		req.computeHash(secret);
		return req;
	}

	public static LoginRequest createLoginRequest(long lastDownSync,
			int stageCount, int appVersion, int androidLevel) {
		LoginRequest req = new LoginRequest();
		initHeader(req);

		req.setLastDownSync(lastDownSync);
		req.setStageCount(stageCount);
		req.setAppVersion(appVersion);

		req.setAndroidLevel(androidLevel);

		// Login also reports the current gold and silver balances.
		WordPursuitApplication app = WordPursuitApplication.getInstance();
		req.setGoldCoin(app.getGoldCoinBalance());
		req.setSilverCoin(app.getSilverCoinBalance());

		req.computeHash(secret);

		return req;
	}

	public static SubmitFriendsRequest createSubmitFriendsRequest(
			String[] friends) {
		SubmitFriendsRequest req = new SubmitFriendsRequest();
		initHeader(req);

		req.setFriends(friends);

		req.computeHash(secret);

		return req;
	}

	public static SubmitResultRequest createSubmitResultRequest(
			GameResult result) {
		SubmitResultRequest req = new SubmitResultRequest();
		initHeader(req);

		WordPursuitApplication app = WordPursuitApplication.getInstance();
		// The device ID is not part of the header; only result submission and up-sync add it.
		req.setDeviceID(app.getDeviceID());
		req.setResult(result);

		req.computeHash(secret);
		return req;
	}

	public static UpSyncRequest createUpSyncRequest(
			List<GameResultSummary> summaries) {
		UpSyncRequest req = new UpSyncRequest();
		initHeader(req);

		WordPursuitApplication app = WordPursuitApplication.getInstance();
		req.setDeviceID(app.getDeviceID());
		req.setSummaries(summaries);

		req.computeHash(secret);

		return req;
	}

	public static RecordsRequest createRecordsRequest(int levelID,
			long lastTimestamp, int minScore) {
		RecordsRequest req = new RecordsRequest();
		initHeader(req);

		req.setLevelID(levelID);
		req.setLastTimestamp(lastTimestamp);
		req.setMinScore(minScore);

		req.computeHash(secret);
		return req;
	}

	/**
	 * The recipient is given by install key, and the stage ID is sent with the item and count.
	 */
	public static SendItemRequest createSendItemRequest(
			int recipientInstallKey, String message, Item item, int count,
			int stageID) {
		SendItemRequest req = new SendItemRequest();
		initHeader(req);

		req.setRecipientInstallKey(recipientInstallKey);
		req.setItem(item);
		req.setItemCount(count);
		req.setStageID(stageID);
		req.setMessage(message);

		req.computeHash(secret);
		return req;
	}

	public static UpdateStageRequest createUpdateStageRequest(int stageID,
			boolean paid, int acquiredKeys) {
		UpdateStageRequest req = new UpdateStageRequest();
		initHeader(req);

		req.setStageID(stageID);
		req.setPaid(paid);
		req.setAcquiredKeys(acquiredKeys);

		req.computeHash(secret);
		return req;
	}

	/**
	 * Takes no arguments; both balances are read from the application when the request is built.
	 */
	public static UpdateBalanceRequest createUpdateBalanceRequest() {

		UpdateBalanceRequest req = new UpdateBalanceRequest();
		initHeader(req);

		WordPursuitApplication app = WordPursuitApplication.getInstance();
		req.setGoldCoinBalance(app.getGoldCoinBalance());
		req.setSilverCoinBalance(app.getSilverCoinBalance());

		req.computeHash(secret);
		return req;
	}

	public static ItemRequestRequest createItemRequestRequest(
			List<ItemRequest> itemRequests) {
		ItemRequestRequest req = new ItemRequestRequest();
		initHeader(req);

		req.setItemRequests(itemRequests);
		req.computeHash(secret);
		return req;
	}

	public static InvitationRequest createInvitationRequest(
			String[] inviteeFacebookIDs) {
		InvitationRequest req = new InvitationRequest();
		initHeader(req);

		req.setInviteeFacebookIDs(inviteeFacebookIDs);
		req.computeHash(secret);
		return req;
	}

	public static SubmitPurchaseInfoRequest createSubmitPurchaseInfoRequest(
			String orderId, String sku, String developerPayload,
			int prevGoldCoinBalance, int response, String message) {
		SubmitPurchaseInfoRequest req = new SubmitPurchaseInfoRequest();
		initHeader(req);

		req.setOrderId(orderId);
		req.setSku(sku);
		req.setDeveloperPayload(developerPayload);
		// The balance the caller passes in goes into the gold coin field, next to the order and
		// purchase result.
		req.setGoldCoinBalance(prevGoldCoinBalance);
		req.setPurchaseResponse(response);
		req.setPurchaseMessage(message);

		req.computeHash(secret);
		return req;
	}

	public static MemoRequest createMemoRequest(long lastGetMemo) {
		MemoRequest req = new MemoRequest();
		initHeader(req);

		// lastGetMemo is passed through unchanged.
		req.setLastGetMemo(lastGetMemo);

		req.computeHash(secret);
		return req;
	}

	public static OptOutRequest createOptOutRequest(boolean checked) {
		OptOutRequest req = new OptOutRequest();
		initHeader(req);

		req.setOptOut(checked);

		req.computeHash(secret);
		return req;
	}

	public static SyncGameRequest createSyncGameRequest() {
		SyncGameRequest req = new SyncGameRequest();
		initHeader(req);

		// Carries only the header and the hash.
		req.computeHash(secret);
		return req;
	}

	public static SubmitSyncGameResultRequest createSubmitSyncGameResultRequest(
			SyncGameResult result, byte[] gameHash) {
		SubmitSyncGameResultRequest req = new SubmitSyncGameResultRequest();
		initHeader(req);

		req.setResult(result);
		// The game hash bytes are set as given, before the request hash is computed.
		req.setGameHash(gameHash);
		req.computeHash(secret);
		return req;
	}

	public static SyncGameResultsRequest createSyncGameResultsRequest(
			long startTime) {
		SyncGameResultsRequest req = new SyncGameResultsRequest();
		initHeader(req);

		req.setStartTime(startTime);
		// The start time is passed through unchanged.
		req.computeHash(secret);
		return req;
	}

}
