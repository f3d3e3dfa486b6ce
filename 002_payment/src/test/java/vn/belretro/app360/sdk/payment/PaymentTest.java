/*
 * Exercises the payment requests and ApiConnector against a StandInServer on the port of the
 * app360.payment_url property. Each test first initializes the SDK as user buyer, since charges
 * need a signed-in session, and afterwards signs out and stops the server. Typed Outcome listeners
 * collect each result, which the tests cast to the expected transaction or App360RequestException.
 * lastRequest reads the server's log line of method, path and form body to check what was sent.
 */
package vn.belretro.app360.sdk.payment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import android.content.Context;

import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.URI;
import java.util.List;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;
import java.util.concurrent.TimeUnit;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import vn.belretro.app360.sdk.App360RequestException;
import vn.belretro.app360.sdk.App360SDK;
import vn.belretro.app360.sdk.payment.commons.ApiConnector;
import vn.belretro.app360.sdk.payment.commons.HmacSigner;
import vn.belretro.app360.sdk.payment.commons.HttpResult;
import vn.belretro.app360.sdk.payment.data.BankTransaction;
import vn.belretro.app360.sdk.payment.data.CardTransaction;
import vn.belretro.app360.sdk.payment.data.SmsTransaction;
import vn.belretro.app360.sdk.payment.utils.Const;
import vn.belretro.app360.stubs.StandInServer;

@RunWith(RobolectricTestRunner.class)
public class PaymentTest {
    /**
     * Read once at class load; it is also the base for the raw ApiConnector URLs below.
     */
    private static final String PAYMENT_URL = System.getProperty("app360.payment_url");

    private StandInServer server;

    @Before
    public void signIn() throws Exception {
        int port = URI.create(PAYMENT_URL).getPort();
        // The server accepts this app id and secret pair and reports v1.5.0 as its newest version,
        // which the versions request checks.
        server = new StandInServer(port, "demo:s3cret", "v1.5.0").start();
        Context context = RuntimeEnvironment.getApplication();
        // A stored sub-channel spares the SDK its wait for a campaign.
        App360SDK.setSubChannel(context, "shop");
        // The wildcard Outcome serves as InitListener; await fails the test on timeout, and the
        // assertion requires onSuccess.
        Outcome<?> init = new Outcome<>();
        App360SDK.initialize("demo", "s3cret", "buyer", context, init);
        assertEquals(Boolean.TRUE, init.await());
    }

    @After
    public void signOut() {
        App360SDK.clearSession();
        server.stop();
    }

    private String lastRequest() {
        // The last logged request; at least one must have been made, or get(-1) throws.
        List<String> requests = server.requests();
        return requests.get(requests.size() - 1);
    }

    private CardTransaction chargeCard(CardRequest.Builder builder) throws Exception {
        Outcome.Card card = new Outcome.Card();
        // Fixed code 1234, serial 5678 and payload order-1, which comes back as the transaction's
        // state.
        builder.setCardCode("1234").setCardSerial("5678").setPayload("order-1").setListener(card).build().execute();
        return (CardTransaction) card.await();
    }

    private SmsTransaction chargeSms(SmsRequest.Builder builder) throws Exception {
        Outcome.Sms sms = new Outcome.Sms();
        builder.setListener(sms).build().execute();
        return (SmsTransaction) sms.await();
    }

    private Object checkStatus(String transactionId) throws Exception {
        Outcome<?> status = new Outcome<>();
        // Returns Object so callers can cast to the transaction subclass or to the error.
        new StatusRequest.Builder().setTransactionId(transactionId).setListener(status).build().execute();
        return status.await();
    }

    @Test
    public void cardChargeWithStringOrEnumVendor() throws Exception {
        // A vendor given as a string with sync on: the details echo type, pin and serial, and the
        // form carries sync=true; an enum vendor gives its lowercase name, and sync is false when
        // not set.
        CardTransaction byName = chargeCard(new CardRequest.Builder().setCardVendor("viettel").setSync(true));
        assertEquals("pending", byName.getStatus());
        assertEquals("order-1", byName.getState());
        assertEquals("viettel", byName.getCardType());
        assertEquals("1234", byName.getPin());
        assertEquals("5678", byName.getSerial());
        assertTrue(lastRequest().contains("sync=true"));

        CardTransaction byEnum = chargeCard(new CardRequest.Builder().setCardVendor(CardTransaction.CardVendor.MOBIFONE));
        assertEquals("mobifone", byEnum.getCardType());
        assertTrue(lastRequest().contains("sync=false"));
    }

    @Test
    public void bankChargeOfAtLeast10000() throws Exception {
        // The builder rejects 9999 at setAmount, before build or any request, while 10000 passes.
        try {
            new BankRequest.Builder().setAmount(9999);
            fail();
        } catch (IllegalArgumentException expected) {
        }
        Outcome.Bank bank = new Outcome.Bank();
        new BankRequest.Builder().setAmount(10000).setPayload("order-2").setListener(bank).build().execute();
        BankTransaction transaction = (BankTransaction) bank.await();
        assertEquals(10000, transaction.getAmount());
        assertEquals("bank", transaction.getType());
    }

    @Test
    public void smsChargeWithAndWithoutVendor() throws Exception {
        SmsTransaction plain = chargeSms(new SmsRequest.Builder().setAmounts(500, 1000));
        // Form body: amounts joined by a comma encoded as %2C, an empty state when no payload is
        // set, and no telco without a vendor; the recipient equals the first service's short code.
        assertEquals("POST sms amount=500%2C1000&state=", lastRequest());
        assertEquals(2, plain.getServices().size());
        assertEquals(1000, plain.getServices().get(1).getAmount());
        assertEquals(plain.getServices().get(0).getShortCode(), plain.getRecipient());

        SmsTransaction withTelco = chargeSms(new SmsRequest.Builder()
                .setAmounts(Const.SmsAmount.AMOUNT_2000, Const.SmsAmount.AMOUNT_5000)
                .setSmsVendor(SmsTransaction.SMSVendor.VIETTEL));
        // The vendor adds telco=viettel after state, keeping the params in name order.
        assertEquals("POST sms amount=2000%2C5000&state=&telco=viettel", lastRequest());
        assertEquals(5000, withTelco.getServices().get(1).getAmount());

        // A null amount array falls back to all eight SmsAmount values in their declared order.
        chargeSms(new SmsRequest.Builder().setAmounts((int[]) null));
        assertTrue(lastRequest().startsWith("POST sms amount=500%2C1000%2C2000%2C3000%2C4000%2C5000%2C10000%2C15000&"));
    }

    @Test
    public void statusCheckGivesTheTransactionOfItsType() throws Exception {
        CardTransaction card = chargeCard(new CardRequest.Builder().setCardVendor("vinaphone"));
        // The status listener gets the base Transaction type, yet the cast to CardTransaction
        // holds and the card details are kept.
        CardTransaction cardStatus = (CardTransaction) checkStatus(card.getTransactionId());
        assertEquals(card.getTransactionId(), cardStatus.getTransactionId());
        assertEquals("1234", cardStatus.getPin());
        assertEquals("pending", cardStatus.getStatus());

        SmsTransaction sms = chargeSms(new SmsRequest.Builder().setAmounts(500));
        SmsTransaction smsStatus = (SmsTransaction) checkStatus(sms.getTransactionId());
        assertEquals(sms.getSyntax(), smsStatus.getSyntax());
        assertEquals(500, smsStatus.getServices().get(0).getAmount());
    }

    @Test
    public void serverErrorsReachTheListeners() throws Exception {
        // An empty card code reaches the server and comes back as INVALID_REQUEST, its message
        // starting with the server's detail.
        Outcome.Card emptyCode = new Outcome.Card();
        new CardRequest.Builder().setCardVendor("viettel").setCardCode("").setCardSerial("5678")
                .setListener(emptyCode).build().execute();
        App360RequestException invalid = (App360RequestException) emptyCode.await();
        assertEquals(App360RequestException.RequestError.INVALID_REQUEST, invalid.getRequestError());
        assertTrue(invalid.getMessage().startsWith("card_code is required"));

        App360RequestException unknown = (App360RequestException) checkStatus("no-such-id");
        assertEquals(App360RequestException.RequestError.UNKNOWN, unknown.getRequestError());

        // Without a session the charge is refused as UNAUTHORIZED.
        App360SDK.clearSession();
        Outcome.Bank anonymous = new Outcome.Bank();
        new BankRequest.Builder().setAmount(20000).setListener(anonymous).build().execute();
        App360RequestException unauthorized = (App360RequestException) anonymous.await();
        assertEquals(App360RequestException.RequestError.UNAUTHORIZED, unauthorized.getRequestError());

        // With nothing listening on the port, the failure maps to NETWORK_UNAVAILABLE.
        server.stop();
        Outcome.Bank offline = new Outcome.Bank();
        new BankRequest.Builder().setAmount(20000).setListener(offline).build().execute();
        App360RequestException network = (App360RequestException) offline.await();
        assertEquals(App360RequestException.RequestError.NETWORK_UNAVAILABLE, network.getRequestError());
    }

    @Test
    public void signedFormRequestAndItsErrorBody() throws Exception {
        // ApiConnector used directly: params are sent in name order and form-encoded, the space in
        // "order 3" becoming "+", and the signature over exactly that string is appended last.
        ApiConnector bank = new ApiConnector(RuntimeEnvironment.getApplication(), PAYMENT_URL + "/bank");
        bank.addParam("state", "order 3");
        bank.addParam("amount", "15000");
        HttpResult charged = bank.post(ApiConnector.CODE_ONE);
        assertEquals(200, charged.getStatusCode());
        assertEquals(15000, new JSONObject(charged.getBody()).getJSONObject("data").getInt("amount"));
        String sent = lastRequest().substring("POST bank ".length());
        String signed = "amount=15000&state=order+3";
        assertTrue(sent.startsWith(signed + "&signature="));
        String signature = sent.substring((signed + "&signature=").length());
        // The signature must verify against the signed string with the key string the test passes
        // to HmacSigner.
        assertTrue(new HmacSigner().verify(".}xn<vao7yhj{nu{e.|;;=-h|o-@-.wg", signed, signature));

        // With no params and CODE_ZERO the card endpoint answers 400; ResponseException reads the
        // error code and detail from that body.
        HttpResult refused = new ApiConnector(RuntimeEnvironment.getApplication(), PAYMENT_URL + "/card").post(ApiConnector.CODE_ZERO);
        assertEquals(400, refused.getStatusCode());
        ResponseException error = new ResponseException(refused);
        assertEquals("invalid_request", error.getCode());
        assertTrue(error.getDetail().contains("card_serial"));

        String versions = System.getProperty("app360.base_url") + "versions/newest";
        // A plain get of the SDK's versions endpoint returns the version name the server was
        // started with.
        HttpResult version = new ApiConnector(RuntimeEnvironment.getApplication(), versions).get();
        assertEquals("v1.5.0", new JSONObject(version.getBody()).getString("version_name"));
    }

    @Test
    public void signedPostToASilentServerTimesOut() throws Exception {
        // The socket is bound but never accepts or answers; a backlog of 1 lets the client's
        // connection queue.
        try (ServerSocket silent = new ServerSocket(0, 1, InetAddress.getLoopbackAddress())) {
            ApiConnector bank = new ApiConnector(RuntimeEnvironment.getApplication(), "http://127.0.0.1:" + silent.getLocalPort() + "/bank");
            bank.addParam("amount", "15000");
            Future<HttpResult> charged = Executors.newSingleThreadExecutor().submit(() -> bank.post(ApiConnector.CODE_ONE));
            // post must give up on its own and return a result with status 502 rather than throw;
            // the 10 s bound on get fails the test if it hangs longer.
            assertEquals(502, charged.get(10, TimeUnit.SECONDS).getStatusCode());
        }
    }
}
