/*
 * The other side of the trip, for the backend stand-in (see StandInServer): drivers, dispatch and
 * the operator are not rebuilt. Runs and tests play them through these Java calls, each of which
 * changes the server's state and pushes the message that the app reacts to.
 */
package standin;

import java.util.LinkedHashMap;
import java.util.Map;

public class DriverConsole {
    private final StandInServer server;

    DriverConsole(StandInServer server) {
        this.server = server;
    }

    /** The operator sends the passenger a coupon (GET_COUPON). */
    public int pushCoupon(String uid, String data, String unit, String discountTypeStr) {
        Map<String, Object> fields = new LinkedHashMap<>();
        fields.put("data", data);
        fields.put("unit", unit);
        fields.put("discountTypeStr", discountTypeStr);
        return server.push.push(uid, "GET_COUPON", fields);
    }

    /** The operator has a line read out to the passenger (VOICE). */
    public int pushVoice(String uid, String voiceMessage) {
        Map<String, Object> fields = new LinkedHashMap<>();
        fields.put("voiceMessage", voiceMessage);
        return server.push.push(uid, "VOICE", fields);
    }
}
