package com.zenretec.ads;

import org.json.JSONObject;

/**
 * The delegate interface for providing targeting and targeting params.
 *
 */
public interface PATargetingParamsListener {

    /** Only use the property constants to describe your targeting properties. */
    static final String kPAAdTargetPropertyGender = "gender";
    static final String kPAAdTargetPropertyAge = "age";
    static final String kPAAdTargetPropertyEth = "eth";
    static final String kPAAdTargetPropertyEdu = "edu";
    static final String kPAAdTargetPropertyIncome = "income";
    static final String kPAAdTargetPropertyMarital = "marital";
    static final String kPAAdTargetPropertyKeywords = "keywords";

    /** use these as values for the kPAAdTargetPropertyGender property */
    static final String kPAAdGenderMale = "m";
    static final String kPAAdGenderFemale = "f";

    /**
     * Use these constants for the various ethnicity properties
     * (valid for kPAAdTargetPropertyEth)
     */
    static final String kPAAdEthnicAfricanAmerican = "0";
    static final String kPAAdEthnicAsianAmerican = "1";
    static final String kPAAdEthnicMediterranean = "2";
    static final String kPAAdEthnicNativeAmerican = "3";
    static final String kPAAdEthnicScandinavian = "4";
    static final String kPAAdEthnicPolynesian = "5";
    static final String kPAAdEthnicMiddleEastern = "6";
    static final String kPAAdEthnicJewish = "7";
    static final String kPAAdEthnicWesternEuropean = "8";
    static final String kPAAdEthnicEasternEuropean = "9";
    static final String kPAAdEthnicMiscellaneousOther = "10";
    static final String kPAAdEthnicOceania = "11";
    static final String kPAAdEthnicHispanic = "12";

    /**
     * Use these constants for the various education level properties
     * (valid for kPAAdTargetPropertyEdu)
     */
    static final String kPAAdEduHighSchool = "0";
    static final String kPAAdEduCollege = "1";
    static final String kPAAdEduBachelor = "2";
    static final String kPAAdEduGraduate = "3";

    /**
     * Use these constants for the various income level properties
     * (valid for kPAAdTargetPropertyIncome)
     */
    static final String kPAAdIncome15000 = "1";
    static final String kPAAdIncome15000_19999 = "2";
    static final String kPAAdIncome20000_29999 = "3";
    static final String kPAAdIncome30000_39999 = "4";
    static final String kPAAdIncome40000_49999 = "5";
    static final String kPAAdIncome50000_74999 = "6";
    static final String kPAAdIncome75000_99999 = "7";
    static final String kPAAdIncome100000_124999 = "8";
    static final String kPAAdIncome125000_149999 = "9";
    static final String kPAAdIncome150000 = "10";

    /**
     * Use these constants for the various marital status properties
     * (valid for kPAAdTargetPropertyMarital)
     */
    static final String kPAAdMaritalSingle = "0";
    static final String kPAAdMaritalMarried = "1";

    /**
     * Provides additional JSON parameters used to target the served ads.
     *
     * The JSON Object should be set up as follows:
     *
     *      { "gender" : kPAAdGenderMale, "age" : 29,
     *        "eth" : kPAAdEthnicWesternEuropean, "edu" : kPAAdEduCollege,
     *        "income" : kPAAdIncome40000_49999, "marital" : kPAAdMaritalMarried,
     *        "keywords" : "mobile,game,apps,games,script,javascript"
     *      }
     *
     * Only use alphanumeric characters for the keys and the values.
     *
     * @return The JSON Object filled with appropriate targeting params.
     */
    JSONObject targetingParams();
}
