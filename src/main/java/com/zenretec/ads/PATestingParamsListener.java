package com.zenretec.ads;

import org.json.JSONObject;

/**
 * The listener interface for providing testing parameters to the ad requests.
 * These should not be used in production games and systems.
 *
 */
public interface PATestingParamsListener {

    static final String kPAAdTestingParamTest = "test";
    static final String kPAAdTestingParamCountry = "country";
    static final String kPAAdTestingParamRegion = "region";
    static final String kPAAdTestingParamCity = "city";
    static final String kPAAdTestingParamPostal = "postal";
    static final String kPAAdTestingParamLat = "lat";
    static final String kPAAdTestingParamLon = "lon";
    static final String kPAAdTestingParamAge = "age";
    static final String kPAAdTestingParamEthnicity = "eth";
    static final String kPAAdTestingParamEducation = "edu";
    static final String kPAAdTestingParamIncome = "income";
    static final String kPAAdTestingParamMarital = "marital";
    static final String kPAAdTestingParamKeyWords = "keywords";
    static final String kPAAdTestingParamGender = "gender";

    /**
     * Provides additional JSON testing parameters for the ad requests.
     *
     * The JSON Object should be set up as follows:
     *
     *  { "test" : 1, "lat": 47.789, "lon": "-130.393", "country": "USA", "region": "OR",
     *    "city": "PORTLAND", "postal": "97210", "age" : 29, "eth" : "10", "income" : "7",
     *    "marital" : "0", "edu" : "1",
     *    "keywords" : "mobile,game,apps,games,script,javascript", "gender": "m"
     * }
     *
     * Only use alphanumeric characters for the keys and the values.
     *
     * @return The JSON Object filled with appropriate testing params.
     */
    JSONObject testingParams();
}
