/*
 * Tests the sighting handler and the transmitter resolver. The handler must accept a matching
 * service id in either letter case, build a GIMBAL transmitter from the sighting and pass it to
 * the listener. It must refuse other ids. The resolver is driven by a scripted service, which
 * shows that a request is sent twice, that both answers are kept and that a failure in either
 * round is logged with its code and message.
 */
package com.ralrelix.proximity.core.sighting.beacon;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import com.ralrelix.proximity.core.bluetooth.BeaconTypeDetector;
import com.ralrelix.proximity.core.service.protocol.ResolveTransmittersRequest;
import com.ralrelix.proximity.core.service.protocol.ResolveTransmittersResponse;
import com.ralrelix.proximity.core.sighting.Sighting;
import com.ralrelix.proximity.impl.TransmitterInternal;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;

@RunWith(RobolectricTestRunner.class)
public class ProximityTest {

    @Test
    public void sightingWithTheServiceIdBecomesAGimbalTransmitter() {
        List<TransmitterInternal> heard = new ArrayList<>();
        // The listener only collects the transmitters it is given, so the size of heard counts
        // accepted sightings.
        GimbalSightingHandler handler = new GimbalSightingHandler((sighting, transmitter) -> heard.add(transmitter));

        assertTrue(handler.handleSighting(new Sighting("960C4F80-244C-11E2-B299-00A0C60077AD", "payload", 80, 21), "addr"));
        // The same id in lower case is accepted as well, giving two transmitters.
        assertTrue(handler.handleSighting(new Sighting("960c4f80-244c-11e2-b299-00a0c60077ad", "payload", 80, 21), "addr"));
        assertEquals(2, heard.size());
        TransmitterInternal transmitter = heard.get(0);
        assertEquals("payload", transmitter.getIdentifier());
        assertEquals(80, transmitter.getBattery());
        assertEquals(21, transmitter.getTemperature());
        assertEquals(BeaconTypeDetector.BeaconType.GIMBAL, transmitter.getBeaconType());

        // A different service id returns false and leaves the listener uncalled, so the count
        // stays at two.
        assertFalse(handler.handleSighting(new Sighting("f7826da6-4fa2-4e98-8024-bc5b71e0893e", "payload", 80, 21), "addr"));
        assertEquals(2, heard.size());
    }

    /** A service answering each round in turn: a transmitter's identifier resolves it, a number fails. */
    private static TransmitterResolver resolverAnswering(List<ResolveTransmittersRequest> requests, Object... rounds) {
        // The number of requests seen so far picks the scripted answer: the first call reads
        // rounds[0], the second rounds[1]. A string answers with a one-entry map from it to an
        // empty transmitter; an Integer fails with that code.
        return new TransmitterResolver((request, callback) -> {
            Object answer = rounds[requests.size()];
            requests.add(request);
            if (answer instanceof Integer) {
                callback.onFailure((Integer) answer, "server down");
            } else {
                callback.onSuccess(new ResolveTransmittersResponse(Collections.singletonMap((String) answer, new TransmitterInternal())));
            }
        });
    }

    @Test
    public void resolveSendsTheRequestTwiceAndKeepsBothAnswers() {
        List<ResolveTransmittersRequest> requests = new ArrayList<>();
        TransmitterResolver resolver = resolverAnswering(requests, "a", "b");
        ResolveTransmittersRequest request = new ResolveTransmittersRequest(Collections.singletonList("a"));
        resolver.resolve(request);

        // With rounds "a" then "b", both calls carry the very same request object, and the second
        // answer is added to the first rather than replacing it.
        assertEquals(2, requests.size());
        assertSame(request, requests.get(0));
        assertSame(request, requests.get(1));
        assertNotNull(resolver.getTransmitter("a"));
        assertNotNull(resolver.getTransmitter("b"));
    }

    @Test
    public void failureInEitherRoundTakesTheFailurePath() {
        List<ResolveTransmittersRequest> requests = new ArrayList<>();
        TransmitterResolver first = resolverAnswering(requests, 503);
        first.resolve(new ResolveTransmittersRequest(Collections.singletonList("a")));
        // With 503 first, the failure ends the resolve and no second request is sent.
        assertEquals(1, requests.size());

        requests.clear();
        // Here the first round stores "a" and then the resend fails with 404; what the first round
        // stored stays.
        TransmitterResolver second = resolverAnswering(requests, "a", 404);
        second.resolve(new ResolveTransmittersRequest(Collections.singletonList("a")));
        assertNotNull(second.getTransmitter("a"));
        assertNull(first.getTransmitter("a"));

        // The resolver's logger uses its class's simple name as its tag, so both warnings appear
        // under TransmitterResolver, 503 first and then 404.
        List<ShadowLog.LogItem> logs = ShadowLog.getLogsForTag("TransmitterResolver");
        assertEquals(2, logs.size());
        assertTrue(logs.get(0).msg.contains("503") && logs.get(0).msg.contains("server down"));
        assertTrue(logs.get(1).msg.contains("404") && logs.get(1).msg.contains("server down"));
    }
}
