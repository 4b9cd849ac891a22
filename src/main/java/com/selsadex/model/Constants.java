package com.selsadex.model;

import com.selsadex.R;

import java.util.HashMap;

/**
 * The Class Constants.
 */
public class Constants {

    /**
     * The app icon res id.
     */
    public static final int appIconResId = R.drawable.app_icon;

    /**
     * The medical history scope.
     */
    public static String medicalHistoryScope = "MHE-MHB";
    /**
     * The blank b.
     */
    public static String blankB = "";
    /**
     * The gphr scope.
     */
    public static String gphrScope = "GPHR";
    /**
     * The phb scope.
     */
    public static String phbScope = "PHB";
    /**
     * The gamfcr scope.
     */
    public static String gamfcrScope = "GAMFCR";
    /**
     * The blank f.
     */
    public static String blankF = "";
    /**
     * The blank g.
     */
    public static String blankG = "";
    /**
     * The blank h.
     */
    public static String blankH = "";

    /**
     * The web service name.
     */
    public static String webServiceName = "XtrWS";

    /**
     * The plan write access.
     */
    public static String planWriteAccess = "PlanWrite";
    /**
     * The plan read access.
     */
    public static String planReadAccess = "PlanRead";

    /**
     * The patient app access.
     */
    public static String patientAppAccess = "PatientApp";

    /**
     * The account setup access.
     */
    public static String accountSetupAccess = "AccountSetup";

    /**
     * The client access.
     */
    public static String clientAccess = "ClientAccess";

    /**
     * The medical history write access.
     */
    public static String medicalHistoryWriteAccess = "MedicalHistoryWrite";

    /**
     * The medical appt read access.
     */
    public static String medicalApptReadAccess = "MedicalApptRead";

    /**
     * The document write access.
     */
    public static String documentWriteAccess = "DocumentWrite";

    /**
     * The diagnosis write access.
     */
    public static String diagnosisWriteAccess = "DiagnosisWrite";

    /**
     * The default access.
     */
    public static String defaultAccess = "DefaultAccess";

    /**
     * The patient info read access.
     */
    public static String patientInfoReadAccess = "PatientInfoRead";

    /**
     * The blank u.
     */
    public static String blankU = "";
    /**
     * The default secret.
     */
    public static String defaultSecret = "YOUR_SECRET_HERE";
    /**
     * The primary type code.
     */
    public static String primaryTypeCode = "PRIM";
    /**
     * These numeric fields are static but not final. They are therefore not compile-time constants
     * and cannot be used as switch case labels. Any assignment elsewhere changes the value for
     * every reader.
     */
    public static int defaultIntX = 0;
    public static int defaultIntY = 0;

    public static int modeTwo = 2;
    public static int codeOne = 1;
    public static int codeThree = 3;
    public static int codeFour = 4;
    public static int codeFive = 5;
    public static int codeSix = 6;
    public static int codeSeven = 7;
    public static int codeEight = 8;
    public static int codeNine = 9;
    public static int codeTen = 10;
    public static int codeEleven = 11;
    public static int codeTwelve = 12;
    public static int codeThirteen = 13;
    public static int codeFourteen = 14;
    public static int codeFifteen = 15;
    public static int codeSixteen = 16;
    /**
     * hundredValueP and hundredValueS are separate fields that happen to hold the same value, so
     * changing one does not change the other.
     */
    public static int hundredValueP = 100;
    public static int zeroValueQ = 0;
    public static int oneValueR = 1;
    public static int hundredValueS = 100;
    public static int codeValue101 = 101;
    public static int codeValue102 = 102;


    /**
     * The timeout millis.
     */
    public static long timeoutMillis = 30 * 1000;
    /**
     * The second millis.
     */
    public static long secondMillis = 1 * 1000;
    /**
     * The ms per second.
     */
    public static int msPerSecond = 1 * 1000;
    /**
     * The ms per minute.
     */
    public static int msPerMinute = msPerSecond * 60;
    /**
     * The ms per hour.
     */
    public static int msPerHour = msPerMinute * 60;
    /**
     * The ms per day.
     */
    public static int msPerDay = msPerHour * 24;

    /**
     * The allergy type key.
     */
    public static String allergyTypeKey = "AllergyType";
    /**
     * The gender key.
     */
    public static String genderKey = "Gender";
    /**
     * The bloodgroup key.
     */
    public static String bloodGroupKey = "Bloodgroup";
    /**
     * The marital status key.
     */
    public static String maritalStatusKey = "MaritalStatus";
    /**
     * The telecom equipment type key.
     */
    public static String telecomEquipmentTypeKey = "TelecommunicationEquipmentType";
    /**
     * The telecom use code key.
     */
    public static String telecomUseCodeKey = "TelecommunicationUseCode";
    /**
     * The address type key.
     */
    public static String addressTypeKey = "AddressType";
    /**
     * The relation key.
     */
    public static String relationKey = "Relation";

    /**
     * The male value.
     */
    public static String maleValue = "Male";
    /**
     * The female value.
     */
    public static String femaleValue = "Female";

    /**
     * The married value.
     */
    public static String marriedValue = "Married";
    /**
     * The single value.
     */
    public static String singleValue = "Single";

    /**
     * The visit type key.
     */
    public static String visitTypeKey = "VisitType";

    /**
     * The reason for visit key.
     */
    public static String visitReasonKey = "ReasonForVisit";

    /**
     * The city key.
     */
    public static String searchCityKey = "searchCity";

    /**
     * The state key.
     */
    public static String searchStateKey = "searchState";

    /**
     * The zipcode key.
     */
    public static String searchZipcodeKey = "searchZipcode";

    /**
     * The pt package key.
     */
    public static String ptPackageKey = "PT_PCKG";

    /**
     * The med dose unit key.
     */
    public static String medDoseUnitKey = "MedDoseUnit";
    /**
     * The med quantity unit key.
     */
    public static String medQuantityUnitKey = "MedQuantityUnit";

    /**
     * The user location working hours key.
     */
    public static String userLocationWorkingHoursKey = "user_location_working_hours";
    /**
     * The user location key.
     */
    public static String userLocationKey = "user_location";

    /**
     * Like the other non-final ints, this is read at run time, so a reassignment elsewhere affects
     * every later use.
     */
    public static int fourValue = 4;
    public static int zeroValueAy = 0;

    /**
     * The token key.
     */
    public static String tokenKey = "TOKEN";

    /**
     * The first name key.
     */
    public static String firstNameKey = "FIRSTNAME";

    /**
     * The last name key.
     */
    public static String lastNameKey = "LASTNAME";

    /**
     * The user id key.
     */
    public static String userIdKey = "USERID";

    /**
     * The person id key.
     */
    public static String personIdKey = "PERSONID";

    /**
     * The display message action.
     */
    public static String displayMessageAction = "com.selsadex.ruby.DISPLAY_MESSAGE";

    /**
     * The action key.
     */
    public static String actionKey = "Action";

    /**
     * The recognition id key.
     */
    public static String recognitionIdKey = "RecognitionId";

    /**
     * The shared by key.
     */
    public static String sharedByKey = "SharedBy";

    /**
     * The news delete action.
     */
    public static String newsDeleteAction = "NEWSDEL";

    /**
     * The news add action.
     */
    public static String newsAddAction = "NEWSADD";

    /**
     * The news update action.
     */
    public static String newsUpdateAction = "NEWSUPT";

    /**
     * The prescription type.
     */
    public static String prescriptionType = "PRESCRIPTION";

    /**
     * The summary type.
     */
    public static String summaryType = "SUMMARY";

    /**
     * The rad report type.
     */
    public static String radReportType = "RAD_REPORT";

    /**
     * The add appt action.
     */
    public static String addApptAction = "ADD_APPT";

    /**
     * The cancel appt action.
     */
    public static String cancelApptAction = "CAN_APPT";

    /**
     * The restore appt action.
     */
    public static String restoreApptAction = "RES_APPT";

    /**
     * The import data action.
     */
    public static String importDataAction = "IMPORT_DATA";

    /**
     * The add member action.
     */
    public static String addMemberAction = "ADD_MEMBER";

    /**
     * The import request action.
     */
    public static String importRequestAction = "IMP_REQ";

    /**
     * The emergency update action.
     */
    public static String emergencyUpdateAction = "EM_UP";

    /**
     * The care plan update action.
     */
    public static String carePlanUpdateAction = "CP_UP";

    /**
     * The yes value.
     */
    public static String yesValue = "YES";

    /**
     * The no value.
     */
    public static String noValue = "NO";

    /**
     * The no data value.
     */
    public static String noDataValue = "NO_DATA";

    /**
     * The ruby prefix.
     */
    public static String rubyPrefix = "RUBY:";

    /**
     * The ruby suffix.
     */
    public static String rubySuffix = ":RUBY:";

    /**
     * The default page size.
     */
    public static int defaultPageSize = 20;

    /**
     * The action param.
     */
    public static String actionParam = "action";

    /**
     * The update value.
     */
    public static String updateValue = "update";
    /**
     * The add value.
     */
    public static String addValue = "add";

    /**
     * The cancel value.
     */
    public static String cancelValue = "cancel";

    /**
     * The active status.
     */
    public static String activeStatus = "Active";
    /**
     * The discontinued status.
     */
    public static String discontinuedStatus = "Discontinued";

    /**
     * The max list size.
     */
    public static int maxListSize = 100;

    public static String blankBk = "";
    public static String blankBl = "";
    public static String blankBm = "";
    public static String blankBn = "";
    /**
     * These flag and setting keys are matched as exact, case-sensitive strings. Renaming one
     * breaks lookups of values stored under the old key.
     */
    public static String enableEvisitFlag = "ENABLE_EVISIT";
    public static String missCallDurationKey = "MISS_CALL_DURATION";
    public static String enableFastCareFlag = "ENABLE_FAST_CARE";
    public static String enableHealthExpressFlag = "ENABLE_HEALTH_EXPRESS";
    public static String enableHealthLibraryFlag = "ENABLE_HEALTH_LIBRARY";
    public static String healthLibraryUrlKey = "HEALTH_LIBRARY_URL";
    public static String enableOnlineAmsFlag = "ENABLE_ONLINE_AMS";
    public static String enablePreRegFlag = "ENABLE_PRE_REG";
    public static String morningSlotKey = "MORNING_SLOT";
    public static String afternoonSlotKey = "AFTERNOON_SLOT";
    public static String nightSlotKey = "NIGHT_SLOT";
    public static String healthExpCallStatusIntervalKey = "HEALTH_EXP_CALL_STATUS_INTERVAL";
    public static String enableHealthExpLocationFlag = "ENABLE_HEALTH_EXP_LOCATION";
    public static String healthExpCallMessageKey = "HEALTH_EXP_CALL_MESSAGE";
    /**
     * The double-brace initializer creates an anonymous HashMap subclass. The reference is final,
     * but entries and arrays can still be changed by any caller. An unknown code returns null.
     */
    public static final HashMap<String, String[]> frequencyScheduleMap = new HashMap<String, String[]>() {{
        put("BID", new String[]{"1", "0", "1"});
        put("BIDMA", new String[]{"1", "1", "0"});
        put("BIDAE", new String[]{"0", "1", "1"});
        // This array has four entries while every other one has three. Code that indexes by
        // position must allow for both lengths.
        put("QID", new String[]{"1", "1", "1", "1"});
        put("TID", new String[]{"1", "1", "1"});
        put("QAM", new String[]{"1", "0", "0"});
        put("QHS", new String[]{"0", "0", "1"});
        put("QAMN", new String[]{"0", "1", "0"});
    }};
    public static int defaultIntBD = 0;
    /**
     * The debug flag.
     */
    public static boolean debugFlag = false;
    public static int fifteenValue = 15;
    /**
     * A feature switch key like the ones above, matched by exact string.
     */
    public static String enablePiwikFlag = "ENABLE_PIWIK";
    public static String enableChangePasswordFlag = "ENABLE_CHANGE_PASSWORD";
    public static String blankBI = "";

    /**
     * Version path segment of the REST services ("XtrWS/services/v1/..."), of the login and logout
     * calls and of document downloads. The server accepts one optional version segment.
     */
    public static String servicePrefix = "v1";
    public static String apiServiceName = "v1";
    public static String versionId = "v1";
    /**
     * Single tenant: the enterprise code is empty. Hospital matches Enterprise.enterprise_code
     * against ENTERPRISE_CODE, and the configuration lookups against blankValue.
     */
    public static String enterpriseCode = "";
    public static String ENTERPRISE_CODE = "";
    public static String blankValue = "";
    /**
     * Code of the "AccountCareType" mlov that marks hospital accounts.
     */
    public static String ACCOUNT_CARE_TYPE_CODE = "HOSP";
    /**
     * Mlov type names and values (matched against Mlov.value, ignoring case) used when adding a
     * family member.
     */
    public static String mlov_program_family_relation = "Relation";
    public static String mlov_program_person_marital = "MaritalStatus";
    public static String mlov_program_person_male_female_code = "Gender";
    public static String mlov_value_male = "Male";
    public static String mlov_value_female = "Female";
    public static String mlov_value_married = "Married";
    /**
     * SearchMedicalEntityActivity takes its "searchType" from these: modeTwo selects lab tests and
     * codeSix allergies. The allergy screen starts that search with searchAllergy and checks the
     * result against allergyRequestCode, so the two are the same code.
     */
    public static int LABTEST_SEARCH_TYPE = 2;
    public static int searchAllergy = 6;
    public static int allergyRequestCode = 6;
    public static int pickFamilyMemberRequestCode = 110;
    /**
     * Operation passed to XtrAlarmManager.setAlarmForReminder for a new lab test reminder. It equals
     * addValue, so the reminder is stored before its alarms are set.
     */
    public static String LABTEST_REMINDER_ALARM = "add";
    /**
     * Divisor of Member's profile completion: its setters give one point each for area, marital
     * status, blood group, height, weight, BMI, systolic and diastolic. Each answered lifestyle
     * question adds one more, so with N top-level lifestyle questions in the master data the full
     * count is 8 + N, the max of the completion bars (defaultIntBD); FamilyMemberList sets both
     * when it counts the questions. The percentage is capped at 100.
     */
    public static double profileCompletionTotal = 8;
    /**
     * Attributions page used when the ATTRIBUTION_LINK_ANDROID configuration is empty.
     */
    public static String defaultAttributionLink = "https://www.clinic-portal.example/attributions";
}
