/*
 * Robolectric test of how AdCampaign reads places from a campaign JSON object.
 */
package app.ads;

import static org.junit.Assert.assertEquals;

import com.eclipsesource.json.Json;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.HashMap;
import java.util.List;

/**
 * A campaign as AdManager builds it from the ad config that the server sends.
 */
@RunWith(RobolectricTestRunner.class)
public class AdCampaignTest {

    @Test
    public void aPlaceWithNeitherProviderNorParamsIsSkipped() {
        AdCampaign campaign = new AdCampaign(RuntimeEnvironment.getApplication(), "spring", Json.parse(
                "{\"places\":[{\"name\":\"row\"},{\"name\":\"footer\",\"provider\":\"admob\",\"params\":{}}]}").asObject(),
                new HashMap());
        // Only footer names a provider, so row adds nothing and the list is just admob; footer's
        // empty params object does not cause a skip.
        assertEquals(List.of("admob"), campaign.getProviderNames());
    }
}
