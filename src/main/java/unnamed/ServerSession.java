/*
 * Keeps one client's session with a JSON-over-HTTP server and turns each account operation into a
 * RequestBuilder request that is posted, parsed and checked by the error handler. Public
 * operations go through sendAndHandle, which logs in first when no session token is held, or
 * straight through postAndParse and postBatch; every one of these ends in postWithRetry, which
 * retries httpPost inside a time window and moves to other servers on certificate failures. An
 * INVALID_SESSION_ID_MSG reply makes postAndParse and non-raw postBatch log in again and resend.
 * Login results, the account, favourites, history and purchased items stay in fields that the
 * getters return until they are reloaded or cleared.
 */
package unnamed;

import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.IOException;
import java.io.OutputStream;

import javax.microedition.io.Connector;
import javax.microedition.io.HttpConnection;
import javax.microedition.pki.CertificateException;

import sky.AppConfig;
import sky.AppException;
import sky.AppMain;
import sky.Logger;
import sky.ServicesSettings;
import sky.Strings;

public final class ServerSession
{

    /**
     * Fallback servers tried in order after a certificate failure; serverIndex -1 means the next
     * fallback is serverUrls[0], and it goes back to -1 once the list runs out.
     */
    private String[] serverUrls;
    private int serverIndex;
    /**
     * URL that every httpPost connects to; it starts from the URL saved in AppConfig, else
     * serverUrls[0], and changes only when postWithRetry moves to a fallback server.
     */
    private String currentServerUrl;
    private String password;

    private String login;

    private RequestBuilder requestBuilder = new RequestBuilder();
    /**
     * Session id from the last login response, written into each request except the login batch;
     * while it is null, sendAndHandle logs in before sending.
     */
    private String authToken;
    private String serviceUrl = null;
    private Account account;
    private Transaction[] history;
    private PaymentDetails[] purchasedItems;
    private Contact2[] paymentMethods = null;
    private HttpConnection connection;
    private OutputStream requestStream;
    private DataInputStream responseStream;
    private ErrorHandler2 responseProcessor = new ErrorHandler2();
    private String userAgent;
    private static Logger log = Logger.getInstance();
    /**
     * Sent with the next login or activation phrase request; processLogin leaves it in place,
     * while requestCaptcha clears it after one use.
     */
    private String captchaAnswer = null;
    private boolean balanceRefreshed = false;
    /**
     * Recomputed on each login by comparing the server's client version with this application's
     * version.
     */
    private boolean updateRequired = false;
    /**
     * Set for the whole of httpPost, including its stream cleanup, and cleared in its outer
     * finally even when the request fails.
     */
    private boolean busy = false;
    // 1 = retry until the timeout, 2 = give up after the first failed attempt
    private int retryMode = 1;
    /**
     * Permission string from the last login response, empty when the response has none;
     * isNotSelfRegistered compares it with selfRegister.
     */
    private String permissions;

    /**
     * A URL stored in AppConfig wins over the first list entry; postWithRetry stores there the
     * fallback server it switches to, so a new session starts with that server. With no stored
     * URL, serverUrls needs at least one entry, because serverUrls[0] is read.
     */
    public ServerSession(String[] serverUrls, String userAgent, String password)
    {

        this.serverUrls = serverUrls;
        this.serverIndex = -1;
        if (AppConfig.getInstance().getServerUrl() != null) {
            this.currentServerUrl = AppConfig.getInstance().getServerUrl();
        } else {
            this.currentServerUrl = serverUrls[0];
        }
        this.userAgent = userAgent;
        this.password = password;
    }

    /**
     * Switches postWithRetry to mode 2, so the next request gives up after its first failed
     * attempt with errorTransactionConnectionError; the mode returns to 1 only when a request
     * gives up in mode 2, so it stays in effect across successful requests.
     */
    public final void disableRetries(int mode) {
        retryMode = 2;
    }

    /**
     * Takes effect at the next processLogin; the current authToken is kept until the server
     * rejects it or createAccount clears it.
     */
    public final void setCredentials(String login, String password)
    {
        this.login = login;
        this.password = password;
    }

    public final String getLogin()
    {
        return login;
    }

    public final String getServiceUrl()
    {
        return serviceUrl;
    }

    /**
     * The request carries only the login and list version, but sendAndHandle still logs in when
     * needed and adds the session id. The supplier list is replaced only when the response
     * includes services, while the modified flag and the list version are stored for every
     * response that passes the error check.
     */
    public final void loadServicesList(String listVersion) throws AppException
    {
        JsonObject request = requestBuilder.createGetChargeableServicesListRequest(login, listVersion);

        JsonObject response = sendAndHandle(request);
        responseProcessor.handleServerError(response);
        if (response.has("services")) {
            ServicesSettings.setSuppliers(Service.parseServices(response));
        }
        ServicesSettings.setModified(true);
        ServicesSettings.setMainValue(Service.getServicesListVersion(response));
    }

    /**
     * Returns the whole response once it has passed the error check, leaving its parsing to the
     * caller.
     */
    public final JsonObject getDynamicProductInfo(String supplierCode, String category) throws AppException
    {
        JsonObject request = requestBuilder.createGetDynamicProductInfoRequest(authToken, supplierCode, category);
        JsonObject response = sendAndHandle(request);


        responseProcessor.handleServerError(response);
        return response;
    }

    /**
     * The requests are built before the login check, possibly with a null token, but postBatch
     * writes the current authToken into each one before sending, so the token from this login is
     * the one sent. Each element of the reply is checked in order; an element that cannot be read
     * as an object becomes errorUnexpected.
     */
    public final JsonArray getEncryptionKeys(String[] serviceNames) throws AppException
    {
        JsonArray requests = requestBuilder.createGetEncryptionKeyRequests(authToken, serviceNames);
        if (authToken == null) {
            processLogin(true);
        }
        JsonArray resp = postBatch(requests, false);
        try {
            for (int i = 0; i < resp.length(); i++) {
                responseProcessor.handleServerError(resp.getJsonObject(i));
            }
        } catch (JsonException e) {
            throw new AppException("errorUnexpected", e, true, this.getClass().getName() + ":209");
        }
        return resp;
    }

    /**
     * A response without options leaves the stored context menu options unchanged, and so does an
     * options array that fails to parse.
     */
    public final void loadOptions(String serviceType) throws AppException
    {
        JsonObject request = requestBuilder.createGetChargeableServiceTypeContextOptionsRequest(login, serviceType);
        JsonObject response = sendAndHandle(request);
        responseProcessor.handleServerError(response);
        if (response.has("options")) {
            try {
                ServicesSettings.setContextMenuOption(serviceType, new ServiceOptionList(response.getJsonArray("options")));
            } catch (JsonException ex) {
            }
        }
    }

    /**
     * A tree that cannot be read or stored clears the default supplier for the service type and
     * fails with errorUnexpected, so no version is saved in that case; without a tree, the version
     * from the response is still stored under the supplier code.
     */
    public final void loadServiceInfo(Service service, String dataVersion) throws AppException
    {
        JsonObject request = RequestBuilder.createGetChargeableServicesForSupplierRequest(service.supplierCode, dataVersion, authToken);
        JsonObject response = sendAndHandle(request);
        responseProcessor.handleServerError(response);
        if (response.has("servicesInfoTree")) {
            try {
                JsonObject serviceList = response.getJsonObject("servicesInfoTree");
                ServicesSettings.setServicesList(service.supplierCode, serviceList);
            } catch (Throwable e) {
                ServicesSettings.setDefaultSupplier(service.serviceType, null);
                throw new AppException("errorUnexpected", true, this.getClass().getName() + ":2");
            }
        }
        String newVersion = RequestBuilder.getServicesTreeVersion(response);
        ServicesSettings.setValue(service.supplierCode, newVersion);
    }

    public final void setServiceUrl(String serviceUrl)
    {
        this.serviceUrl = serviceUrl;
    }

    /**
     * Compares the dotted versions numerically from the left, and the first unequal component
     * decides. Example: server 1.4 against current 1.3.9 gives 1 = 1, then 4 > 3, so true; 1.3
     * against 1.3.0 finds every pair equal and returns false. A component that is not a number, or
     * any other failure, also yields false.
     */
    private boolean isUpdateRequired(JsonObject response)
    {
        try {
            String serverVersion = RequestBuilder.getClientApplicationVersion(response);
            String currentVersion = TextUtil.getAppVersion();
            String[] st = TextUtil.split(serverVersion, ".");
            String[] ss = TextUtil.split(currentVersion, ".");
            for (int i = 0; i < Math.max(st.length, ss.length); i++) {
                // a missing version component counts as 0
                int serverPart = i < st.length ? Integer.parseInt(st[i]) : 0;
                int currentPart = i < ss.length ? Integer.parseInt(ss[i]) : 0;
                if (serverPart > currentPart) {
                    return true;
                } else if (serverPart < currentPart) {
                    return false;
                }
            }
        } catch (Throwable ne) {
        }
        return false;
    }

    /**
     * Parses the body returned by postWithRetry as one JSON object; a body that is not valid JSON
     * raises errorBadlyFormatted carrying the raw body.
     */
    private JsonObject postAndParse(JsonObject request) throws AppException
    {
        requestBuilder.setSessionId(request, authToken);
        String responseString = postWithRetry(request);
        try {
            JsonObject response = new JsonObject(responseString);

            // A rejected session triggers a login without favourites, then the same request is
            // resent through this method, which first writes the new token into it.
            if (response.has("errorMessage") && "INVALID_SESSION_ID_MSG".equals(requestBuilder.getErrorMessage(response))) {
                processLogin(false);
                return postAndParse(request);
            }
            return response;
        } catch (JsonException e) {
            throw new AppException("errorBadlyFormatted", e.toString() + ":" + responseString, true, getClass().getName() + ":1");
        }
    }

    /**
     * raw is used for the login batch from processLogin: it skips the token and the session check,
     * since the login has no session yet and a check here would call processLogin from within
     * itself. A request element that cannot be read is turned into an Error rather than an
     * AppException.
     */
    private JsonArray postBatch(JsonArray requests, boolean raw) throws AppException
    {
        if (! raw) {
            for (int i = 0; i < requests.length(); i++) {
                try {
                    requestBuilder.setSessionId(requests.getJsonObject(i), authToken);
                } catch (JsonException e) {
                    throw new Error(e.toString());
                }
            }
        }
        String responseString = postWithRetry(requests);
        try {
            JsonArray response = new JsonArray(responseString);
            if (raw) {
                return response;
            }

            // Only the first reply element is tested for a rejected session; after a fresh login,
            // the whole batch is sent again with the new token written into each element.
            if (response.getJsonObject(0).has("errorMessage") && "INVALID_SESSION_ID_MSG".equals(requestBuilder.getErrorMessage(response.getJsonObject(0)))) {
                processLogin(false);
                return postBatch(requests, raw);
            } else {
                return response;
            }
        } catch (JsonException e) {
            throw new AppException("errorBadlyFormatted", e.getMessage() + ":" + responseString, true, this.getClass().getName() + ":3");
        }
    }

    private String postWithRetry(Object json) throws AppException
    {
        // Each pass starts a new 70 second retry window; a certificate failure moves on to the next server.
        request:
        while (true) {
            log.log("-----------------------------------------");
            log.log("MAKING TIP REQUEST");
            Throwable exception = null;
            // Worked number: when every attempt fails at once, the 500 millisecond pause allows
            // about 140 attempts within the 70 seconds (70000 / 500). The deadline is checked only
            // before an attempt, so an attempt started just before it runs to its end.
            long stopTime = System.currentTimeMillis() + 70000;
            int attempts = 0;
            while (System.currentTimeMillis() <= stopTime) {
                String requestAsString = null;
                try {
                    requestAsString = json.toString();
                    byte[] dataRead = httpPost(requestAsString.getBytes("UTF-8"));
                    String responseString = new String(dataRead, "UTF-8");
                    log.log("TIP RESPONSE received");
                    return responseString;
                } catch (CertificateException e) {
                    // Exceptions classed by ErrorReporter.isCertificateError fail at once with
                    // TC:6 and no fallback; other certificate failures try the next listed server.
                    if (ErrorReporter.isCertificateError(e)) {
                        throw new AppException("errorInvalidCertException", e, null, true, "TC:6");
                    } else if (serverIndex < serverUrls.length - 1) {
                        log.log("Certifcate verification failed. Trying next server.");
                        // The new URL is also saved in AppConfig, so later sessions start there;
                        // continue request gives this server a fresh time window and attempt
                        // count.
                        serverIndex++;
                        currentServerUrl = serverUrls[serverIndex];
                        log.log("Trying: " + currentServerUrl);
                        AppConfig.getInstance().setServerUrl(currentServerUrl);
                        continue request;
                    } else {
                        // With the list used up, the index goes back to -1, so a later certificate
                        // failure starts the fallback from serverUrls[0] again.
                        serverIndex = -1;
                        Logger.getInstance().log("Reason (Check in java.io.CertificateException): " + e.getReason() + ", " + "Cert: " + e.getCertificate());
                        throw new AppException("errorInvalidCertException", e, null, true, "TC:3");
                    }
                } catch (SecurityException e) {
                    // Rethrown as is, so a SecurityException is never retried or wrapped.
                    throw e;
                } catch (Throwable e) {
                    // Only the first failure is logged, while exception keeps the last one for the
                    // error raised when the window ends.
                    if (attempts == 0) {
                        Logger.getInstance().log("In IO loop caught exception: " + e);
                    }
                    attempts++;
                    exception = e;
                    try {
                        Thread.sleep(500);
                    } catch (Throwable e1) {
                    }

                    if (retryMode == 2) {
                        break;
                    }
                }
            }
            Logger.getInstance().log("GIVING UP AFTER '" + attempts + "' ATTEMPTS...");
            // When a WaitingScreen is showing, the screen beneath it is the one handed to the
            // error.
            BaseScreen screen = BaseScreen.getCurrent();
            if (screen instanceof WaitingScreen) {
                screen = ((WaitingScreen) screen).getParent();
            }
            // Mode 2 is reset here, so following requests retry for the full window again; this
            // error carries a new UI manager instead of the current screen.
            if (retryMode == 2) {
                retryMode = 1;
                throw new AppException("errorTransactionConnectionError", exception, AppMain.createUiManager(), false, "TC:4");
            } else {
                throw new AppException("errorIOException", exception, screen, true, "TC:5");
            }
        }
    }

    private JsonObject sendAndHandle(JsonObject request) throws AppException
    {
        // Before each pass, a missing token is replaced by a login that also loads the favourites.
        while (true) {
            if (authToken == null) {
                processLogin(true);
            }
            requestBuilder.setSessionId(request, authToken);
            JsonObject response = postAndParse(request);
            if (response.has("errorMessage") && "INVALID_SESSION_ID_MSG".equals(requestBuilder.getErrorMessage(response))) {
                processLogin(true);
                requestBuilder.setSessionId(request, authToken);
                return postAndParse(request);
            } else if (response.has("errorMessage") && "CAPTCHA_REQUIRED_MSG".equals(requestBuilder.getErrorMessage(response))) {
                ErrorDetails ed;
                try {
                    ed = new ErrorDetails(response);
                    throw new AppException("CAPTCHA_REQUIRED_MSG", false, ed.getParameter());
                } catch (JsonException e) {
                    responseProcessor.handleServerError(response);
                    return response;
                }
            } else if (response.has("errorMessage") && "INVALID_SESSION_ID_MSG".equals(requestBuilder.getErrorMessage(response))) {
                authToken = null;
            } else {
                responseProcessor.handleServerError(response);
                return response;
            }
        }

    }

    /**
     * Sends one POST to currentServerUrl and returns the full response body; being synchronized on
     * the session, it never runs in two threads of one session at once.
     */
    private synchronized byte[] httpPost(byte[] command) throws IOException
    {
        // Poll until no other request is in progress.
        while (busy) {
            try {
                Thread.sleep(250);
            } catch (InterruptedException e) {
            } 
        }
        busy = true;
        try {
            try {
                try {
                    // Any failure to open, except SecurityException, is reduced to an IOException
                    // without a message, which postWithRetry retries; a CertificateException from
                    // the later stream or response calls reaches postWithRetry unchanged.
                    connection = (HttpConnection) Connector.open(currentServerUrl);
                } catch (SecurityException e) {
                    throw e;
                } catch (Throwable e) {
                    throw new IOException();
                }
                connection.setRequestMethod(HttpConnection.POST);
                connection.setRequestProperty("Content-Type", "application/json; charset=utf-8");
                // The length is the UTF-8 byte count, not the character count; for example, the
                // two characters "zł" take 3 bytes.
                connection.setRequestProperty("Content-Length", "" + command.length);

                requestStream = connection.openOutputStream();
                requestStream.write(command);
                responseStream = connection.openDataInputStream();
                int httpCode = connection.getResponseCode();

                // Any status other than 200 becomes an IOException holding the code and message,
                // so postWithRetry treats it like a network failure and retries.
                if (httpCode != 200) {
                    throw new java.io.IOException("httpCode is wrong " + httpCode + " Responsemessage: " + connection.getResponseMessage());
                }
                // Reads up to 1024 bytes at a time until read returns -1, so the body length never
                // has to be known in advance.
                byte[] readBytes = new byte[1024];
                int readLast = 0;
                ByteArrayOutputStream resultStream = new ByteArrayOutputStream();
                while ((readLast = responseStream.read(readBytes)) != -1) {
                    resultStream.write(readBytes, 0, readLast);
                }

                byte[] resultBytes = resultStream.toByteArray();
                resultStream.close();
                return resultBytes;
            } finally {
                // The stream fields are closed on both the success and failure paths; errors while
                // closing are ignored so they cannot replace the result or the original exception.
                if (responseStream != null) {
                    try {
                        responseStream.close();
                    } catch (java.io.IOException io) {
                        // not important;
                    }
                }
                if (requestStream != null) {
                    try {
                        requestStream.close();
                    } catch (java.io.IOException io) {
                        // not important;
                    }
                }
                // The connection stays open until the next request replaces it.
                try {
                    if (previousConnection != null) {
                        previousConnection.close();
                    }
                    previousConnection = connection;
                } catch (Throwable t) {
                }
            }
        } finally {
                // Cleared even when the request throws, so a failed request never leaves later
                // calls waiting.
                busy = false;
        }
    }

    public final Account getAccount()
    {
        return this.account;
    }

    /**
     * Sends the login request, plus the favourites request when asked, as one raw batch, so no
     * session id is added and no session check can call this method again. On success it sets
     * authToken, account, permissions and updateRequired, and replaces the payment methods only
     * when they were requested.
     */
    public final void processLogin(boolean getPaymentMethods) throws AppException
    {
        JsonObject loginRequest = RequestBuilder.createLoginRequest(login, password, userAgent, captchaAnswer, AppConfig.getInstance().getDeviceId());
        JsonObject paymentMethodRequest = RequestBuilder.createGetFavouritesRequest(login, null, 5);

        JsonArray batchRequest = new JsonArray();
        batchRequest.add(loginRequest);
        if (getPaymentMethods) {
            batchRequest.add(paymentMethodRequest);
        }
        JsonArray batchResponse = postBatch(batchRequest, true);
        JsonObject loginResponse = null;
        JsonObject paymentMethodResponse = null;
        try {
            loginResponse = batchResponse.getJsonObject(0);
            // A captcha demand throws an AppException carrying the ErrorDetails parameter; if the
            // details cannot be parsed, the reply goes through the error check and the method
            // returns with the token and account unchanged.
            if (loginResponse.has("errorMessage") && "CAPTCHA_REQUIRED_MSG".equals(requestBuilder.getErrorMessage(loginResponse))) {
                ErrorDetails ed;
                try {
                    ed = new ErrorDetails(loginResponse);
                    throw new AppException("CAPTCHA_REQUIRED_MSG", false, ed.getParameter());
                } catch (JsonException e) {
                    responseProcessor.handleServerError(loginResponse);
                    return;
                }
            }
            responseProcessor.handleServerError(loginResponse);
            // The favourites reply is read and checked only when it was sent, since only then is
            // it the second element.
            if (getPaymentMethods) {
                paymentMethodResponse = batchResponse.getJsonObject(1);
                responseProcessor.handleServerError(paymentMethodResponse);
            }
        } catch (JsonException e) {
            throw new AppException("errorBadlyFormatted", e, true, this.getClass().getName() + ":5");
        }
        responseProcessor.handleServerError(loginResponse);
        authToken = requestBuilder.getSessionId(loginResponse);

        Account result = requestBuilder.getAccountInfo(loginResponse);
        // Missing permissions become an empty string, which isNotSelfRegistered treats as not
        // self-registered.
        permissions = loginResponse.optString("permissions", "");
        Logger.getInstance().log("processLoginResponse for: " + result.getName());

        account = result;

        updateRequired = isUpdateRequired(loginResponse);
        if (getPaymentMethods) {
            setPaymentMethods(requestBuilder.getFavourites(paymentMethodResponse));
        }
    }

    /**
     * Loads recent events into history, which getHistory returns until clearCache.
     */
    public final void loadHistory(int range)
            throws AppException
    {
        JsonObject request = RequestBuilder.createGetEventsRequest(login, 15);
        JsonObject response = sendAndHandle(request);
        responseProcessor.handleServerError(response);
        history = requestBuilder.getEvents(response);

        // The first event is taken as the most recent one, and its balance after the transaction
        // becomes the account's available balance; nothing changes when there is no account or the
        // list is empty or null.
        if (history != null && history.length > 0 && account != null) {
            long b = history[0].getAvailableBalanceAfterTransaction();
            Logger.getInstance().log("Setting most recent balance to " + b);
            account.setAvailableBalance(b);
        }
    }

    public final void loadTransactions(String merchantId, int direction)
            throws AppException
    {
        // Replaces purchasedItems with the parsed reply for the given merchant.
        JsonObject request = RequestBuilder.createGetPurchasedItemsRequest(merchantId, null, login, 1000);
        JsonObject response = sendAndHandle(request);
        responseProcessor.handleServerError(response);
        purchasedItems = requestBuilder.getPurchasedItemsInfo(response);
    }

    public final void setAccount(Account account)
    {
        this.account = account;
    }

    public final void ignoreMessage(String errorMessage)
    {
    }

    /**
     * Starts a payment through sendAndHandle and builds the Recipient from the checked response.
     */
    public final Recipient createPayment(PaymentRequest request)
            throws AppException
    {
        JsonObject req = requestBuilder.createInitPayRequest(request);
        JsonObject response = sendAndHandle(req);
        responseProcessor.handleServerError(response);
        return new Recipient(response);
    }

    /**
     * Uses postAndParse directly, so no login happens when authToken is null, and an error reply
     * is only logged and then ignored instead of going to handleServerError.
     */
    public final void confirmPayAck(PaymentRequest request) throws AppException
    {
        JsonObject ackRequest = requestBuilder.createConfirmPayAckRequest(request, authToken);
        JsonObject response = postAndParse(ackRequest);
        if (response.has("errorMessage")) {
            log.log("ConfirmPayAck for payRef " + request.getRecipient().getPayReference() + " FAILED!");
            log.log("ConfirmPayAck fail reason: " + requestBuilder.getErrorMessage(response));
            return;
        }
        log.log("ConfirmPayAck for payRef " + request.getRecipient().getPayReference() + " Successfull!");
    }

    /**
     * Only transport, format and session failures from postAndParse surface; the reply itself is
     * neither checked nor returned.
     */
    public final void forgotPassword() throws AppException
    {
        JsonObject request = requestBuilder.createForgotPasswordRequest(login);
        postAndParse(request);
    }

    /**
     * Confirms the payment, reloads the favourites and reloads the account in one batch of three
     * requests. A failure in sending the batch or reading its first reply becomes the translated
     * confirmPayError message.
     */
    public final void confirmPayment(PaymentRequest request)
            throws AppException
    {
        JsonObject confirmPayRequest = requestBuilder.createConfirmPayRequest(request, authToken);
        JsonObject favouritesRequest = requestBuilder.createGetFavouritesRequest(login, authToken, 5);
        JsonObject accountInfoRequest = requestBuilder.createGetInfoRequest(login);
        JsonArray batchRequests = new JsonArray();
        JsonArray batchResponses = null;
        JsonObject confirmResponse = null;
        JsonObject payMethodsResponse = null;
        JsonObject accountInfoResponse = null;
        batchRequests.add(confirmPayRequest);
        batchRequests.add(favouritesRequest);
        batchRequests.add(accountInfoRequest);
        try {
            batchResponses = postBatch(batchRequests, false);
            confirmResponse = batchResponses.getJsonObject(0);
        } catch (Throwable e) {
            String t = Strings.getInstance().getString("confirmPayError");
            throw new AppException(t, AppMain.createUiManager());
        }
        // Errors found here leave handleServerError unchanged, since this call is outside both try
        // blocks.
        responseProcessor.handleServerError(confirmResponse);
        request.setRawData(confirmResponse);
        // Every failure inside this block, including the AppException from the PaymentDetails
        // check, is replaced by a new confirmPayError.
        try {
            if (confirmResponse.has("transactionInfo")) {
                // Start and end times come from the jsonData string inside transactionInfo; if it
                // is missing or invalid they stay unset and the payment goes on.
                try {
                    JsonObject tInfo = new JsonObject(confirmResponse.getJsonObject("transactionInfo").getString("jsonData"));
                    request.setStartTime(tInfo.getLong("validityTime"));
                    request.setEndTime(tInfo.getLong("gmtOffset"));
                } catch (Throwable t) {
                }

                try {
                    // Built only to check that transactionInfo parses; if it does not,
                    // confirmPayError is raised.
                    new PaymentDetails(confirmResponse.getJsonObject("transactionInfo"));
                } catch (Throwable t) {
                    String translation = Strings.getInstance().getString("confirmPayError");
                    throw new AppException(translation, AppMain.createUiManager());
                }
            }
            // The favourites and account replies are checked too, and their errors also end as
            // confirmPayError although the confirm reply passed its own check.
            payMethodsResponse = batchResponses.getJsonObject(1);
            responseProcessor.handleServerError(payMethodsResponse);
            setPaymentMethods(requestBuilder.getFavourites(payMethodsResponse));
            accountInfoResponse = batchResponses.getJsonObject(2);
            responseProcessor.handleServerError(accountInfoResponse);
            account = requestBuilder.getAccountInfo(accountInfoResponse);
        } catch (Throwable t) {
            String translation = Strings.getInstance().getString("confirmPayError");
            throw new AppException(translation, AppMain.createUiManager());
        }
    }

    /**
     * Passes the screen on to the error handler under the given key.
     */
    public final void registerScreen(String key, BaseScreen screen)
    {
        responseProcessor.registerScreen(key, screen);
    }

    public final Contact2[] getPaymentMethods()
    {
        return this.paymentMethods;
    }

    /**
     * Stores the favourites and hands them on to the contact picker, which lists them in mode 2.
     */
    private void setPaymentMethods(Contact2[] favourites)
    {
        // Clearing before adding leaves the picker with only this list, and the loaded mark is set
        // last, after every favourite has been added.
        paymentMethods = favourites;
        ContactPickerScreen.clearFavourites();
        for (int i = 0; i < favourites.length; i++) {
            ContactPickerScreen.addFavourite(favourites[i].getName(), favourites[i].getSkyCashId());
        }
        ContactPickerScreen.markFavsLoaded(true);
    }

    public final String getBalanceText()
    {
        // Before any login there is no account, so a placeholder is shown; otherwise a leading
        // space precedes the formatted available balance.
        if (account == null) {
            return "---";
        }

        return " " + TextUtil.formatAmount(account.getAvailableBalance(), false);
    }

    public final Transaction[] getHistory()
    {
        return history;
    }

    public final PaymentDetails[] getPurchasedItems()
    {
        return purchasedItems;
    }

    public final void clearCache()
    {
        // getHistory and getPurchasedItems return null until the data is loaded again.
        history = null;
        purchasedItems = null;
    }

    public final ErrorDetails requestCaptcha()
            throws AppException
    {
        JsonObject request = RequestBuilder.createActivationPhraseRequest(login, captchaAnswer, AppConfig.getInstance().getDeviceId());
        // Cleared right after use, so a later call sends no answer unless setCaptchaAnswer runs
        // again.
        captchaAnswer = null;
        JsonObject response = postAndParse(request);
        // A captcha demand returns its ErrorDetails for the caller, or null if they cannot be
        // parsed; the two codes below are raised directly under their own key instead of through
        // handleServerError; any other reply is checked and null is returned.
        String errorCode = requestBuilder.getErrorMessage(response);
        if ("CAPTCHA_REQUIRED_MSG".equals(errorCode)) {
            try {
                return new ErrorDetails(response);
            } catch (JsonException e) {
                responseProcessor.handleServerError(response);
                return null;
            }
        }
        if ("ACCOUNT_ALREADY_OWNED_MSG".equals(errorCode) ||
                "NOTIFICATION_FAILED_MSG".equals(errorCode)) {
            throw new AppException(errorCode, true, this.getClass().getName());
        }
        responseProcessor.handleServerError(response);
        return null;
    }

    public final void setCaptchaAnswer(String captchaAnswer)
    {
        this.captchaAnswer = captchaAnswer;
    }

    /**
     * Registers the account with the current session token, then stores the session's password,
     * not a parameter, in AppConfig.
     */
    public final void createAccount(String accountName, String email, String pin)
        throws AppException
    {
        JsonObject request = requestBuilder.createSelfRegisterRequest(accountName, email, null, pin, authToken);
        JsonObject response = postAndParse(request);
        responseProcessor.handleServerError(response);
        AppConfig.getInstance().setPassword(password);
        // Clearing the token makes the next sendAndHandle log in again, so permissions and account
        // are read from a new login response.
        authToken = null;
    }

    /**
     * True unless the last login reported exactly selfRegister, which includes the case where no
     * login has happened yet.
     */
    public final boolean isNotSelfRegistered()
    {
        if(permissions != null && permissions.equals("selfRegister")) {
            return false;
        } else {
            return true;
        }
    }

    /**
     * The new password is stored in AppConfig and in the field only after the reply has gone
     * through handleServerError, and the next processLogin sends it.
     */
    public final void changeCredentials(String oldPassword, String newPassword)
        throws AppException
    {
        JsonObject request = requestBuilder.createChangePasswordRequest(newPassword, oldPassword, authToken);
        JsonObject response = postAndParse(request);
        responseProcessor.handleServerError(response);
        AppConfig.getInstance().setPassword(newPassword);
        password = newPassword;
    }

    /**
     * Only checks the reply; the session keeps no PIN.
     */
    public final void changePin(String oldPin, String newPin)
        throws AppException
    {
        JsonObject request = requestBuilder.createChangePinRequest(newPin, oldPin, authToken);
        JsonObject response = postAndParse(request);
        responseProcessor.handleServerError(response);
    }

    public final boolean getUpdateRequired()
    {
        return updateRequired;
    }

    public final boolean isBalanceRefreshed()
    {
        return balanceRefreshed;
    }

    /**
     * The only method in this class that writes balanceRefreshed.
     */
    public final void markRefreshed(boolean refreshed)
    {
        balanceRefreshed = refreshed;
    }

    /**
     * Can differ from the constructor's URL after postWithRetry has switched to a fallback server.
     */
    public final String getCurrentServerUrl()
    {
        return currentServerUrl;
    }
    /**
     * Static, so it is shared by every ServerSession: each httpPost closes the connection left by
     * the previous call, from any session, and keeps its own connection here.
     */
    private static HttpConnection previousConnection;
}
