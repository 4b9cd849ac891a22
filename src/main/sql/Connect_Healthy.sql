-- Local database of the app, built into target/assets/Connect_Healthy.sqlite by the build
-- (sqlite3) and copied by DatabaseHandler on first open.
--
-- Version: DatabaseHandler.getDatabase compares user_version with databaseVersion (1). At 0 it
-- runs onCreate (empty) and stamps 1; above 1 it calls onDowngrade, which SQLiteOpenHelper refuses;
-- onUpgrade is reached by no version. The file is stamped 1: it already holds what the onUpgrade
-- steps add (FacebookFeed, PatientImagingTextReport, Recognition.personId, the GAMFCR help row,
-- the android_metadata row), so a fresh copy opens as current and nothing is inserted twice.
--
-- One table per XtrSQLWrapper model: table = simple class name, columns = getPojoFields() in
-- order (long/int/boolean INTEGER, float/double REAL, byte[] BLOB, String TEXT, timestamps and
-- dates TIMESTAMP), PRIMARY KEY on getPrimaryKey(): addRecord updates when the insert fails.
-- Not here: PersonContact (getPojoFields() is null) and SearchPinCode (no fields); without a
-- table, getAll on them returns an empty list. Then the tables that only raw SQL names.
-- No TableInfo rows: the download list comes from the server, and a stored last_timestamp
-- would ask it for changes only.

PRAGMA user_version = 1;

CREATE TABLE android_metadata (locale TEXT DEFAULT 'en_US');

CREATE TABLE Account (account_id INTEGER PRIMARY KEY NOT NULL, account_name TEXT, street TEXT, area TEXT, contact_work TEXT, email TEXT, website TEXT, isActive TEXT, country TEXT, state TEXT, city TEXT, zipcode TEXT, last_timestamp TIMESTAMP, code TEXT, account_care_type_id INTEGER, enterprise_id INTEGER);
CREATE TABLE AccountConfiguration (account_configuration_id TEXT PRIMARY KEY NOT NULL, value TEXT, ac_configuration_id TEXT, code TEXT, isDeleted TEXT, last_timestamp TIMESTAMP, account_id TEXT, enterprise_id TEXT, location_id TEXT);
CREATE TABLE AccountServiceContact (account_service_contact_id TEXT PRIMARY KEY NOT NULL, contact TEXT, telecom_use_code_id TEXT, telecom_equipment_type_id TEXT, isPrimary INTEGER, account_service_id TEXT, isDeleted TEXT, last_timestamp TIMESTAMP);
CREATE TABLE AccountServiceDoctor (account_service_doctor_id TEXT PRIMARY KEY NOT NULL, account_service_id TEXT, doctor_id TEXT, isDeleted TEXT, last_timestamp TIMESTAMP);
CREATE TABLE AccountServices (account_service_id TEXT PRIMARY KEY NOT NULL, service_name TEXT, qos_type_id TEXT, location_id TEXT, is_deleted TEXT, last_timestamp TIMESTAMP);
CREATE TABLE AccountUser (userId INTEGER PRIMARY KEY NOT NULL, photoSize INTEGER, accountId INTEGER, personId INTEGER, userName TEXT, dateCreated TIMESTAMP, accountEndDate TIMESTAMP, personalEmail TEXT, fname TEXT, lname TEXT, isExpire INTEGER, isNewDevice INTEGER, isActive INTEGER, isErxEnable INTEGER, isBirthDateApproximate INTEGER);
CREATE TABLE Ambulance (id INTEGER, name TEXT, accountId INTEGER, cellPhone TEXT, workPhone TEXT, email TEXT, area TEXT, longitude REAL, latitude REAL, distance REAL, locationCount INTEGER, isFromSelsadex INTEGER, serviceTypeId INTEGER, locationName TEXT, accountCareTypeId INTEGER, accountFullName TEXT, cityId INTEGER, city TEXT, stateId INTEGER, locationId INTEGER);
CREATE TABLE BloodBank (id INTEGER, name TEXT, accountId INTEGER, cellPhone TEXT, workPhone TEXT, email TEXT, area TEXT, longitude REAL, latitude REAL, distance REAL, locationCount INTEGER, isFromSelsadex INTEGER, serviceTypeId INTEGER, locationName TEXT, accountCareTypeId INTEGER, accountFullName TEXT, cityId INTEGER, city TEXT, stateId INTEGER, locationId INTEGER);
CREATE TABLE CareTeam (personCareTeamId INTEGER PRIMARY KEY NOT NULL, personUserId INTEGER, doctorId TEXT, personId TEXT, userId TEXT, fname TEXT, lname TEXT, specialization TEXT, doctorSpecializationId TEXT, email TEXT, cellPhone TEXT, hasPhoto INTEGER, gender TEXT, genderId INTEGER, location_id INTEGER, location_name TEXT, latitude REAL, longitude REAL, city TEXT, area TEXT, state TEXT, isDeleted INTEGER, isFromSelsadex INTEGER, lastTimestamp TIMESTAMP);
CREATE TABLE Department (department_id INTEGER PRIMARY KEY NOT NULL, name TEXT, is_deleted TEXT, last_timestamp TIMESTAMP);
-- profileImage: read by the doctor queries (Doctor, ByDoctorNameSearchFragment, ByDoctorSpecialitySearchFragment).
CREATE TABLE Doctor (doctorId TEXT PRIMARY KEY NOT NULL, fname TEXT, lname TEXT, specializationId TEXT, userId TEXT, prefixId TEXT, degree TEXT, cellphone TEXT, workphone TEXT, email TEXT, isDeleted TEXT, isDemo TEXT, lastTimestamp TIMESTAMP, account_id INTEGER, genderId INTEGER, latitude REAL, longitude REAL, area TEXT, city TEXT, location_name TEXT, state TEXT, country TEXT, zipcode TEXT, location_id INTEGER, accountName TEXT, profileImage BLOB);
CREATE TABLE DoctorAppointment (scheduleId INTEGER PRIMARY KEY NOT NULL, scheduleTypeId INTEGER, scheduleStatusTypeId INTEGER, fname TEXT, lname TEXT, genderId INTEGER, maritalStatusId INTEGER, dateOfBirth TIMESTAMP, cellPhoneNo TEXT, isDemo INTEGER, hasPhoto INTEGER, Mrn TEXT, chiefComplaint TEXT, patientId INTEGER, personId INTEGER, roomId INTEGER, encounterId INTEGER, encounterStatusId INTEGER, encounterTypeId INTEGER, encounterTypeCode TEXT, locationId INTEGER, visitTypeId INTEGER, fromDate TIMESTAMP, latestTimeStamp TIMESTAMP, isCancelled INTEGER, duration INTEGER, checkedInTime TEXT, patientBalanceAmt INTEGER, userId INTEGER, fromTime TEXT, toTime TEXT);
CREATE TABLE DoctorFeeSheet (sheet_id INTEGER PRIMARY KEY NOT NULL, doctor_id INTEGER, person_id INTEGER, location_id INTEGER, fee TEXT, isDefault INTEGER, isDeleted INTEGER, last_timestamp TIMESTAMP);
CREATE TABLE DoctorLocation (locationId INTEGER PRIMARY KEY NOT NULL, locationName TEXT, userId INTEGER, lastTimestamp TIMESTAMP);
CREATE TABLE DoctorLocationWorkingHours (userLocationWorkingHourId INTEGER PRIMARY KEY NOT NULL, locationId INTEGER, weekday INTEGER, fromTime TEXT, toTime TEXT, lastTimestamp TIMESTAMP, isDeleted INTEGER, userId INTEGER);
CREATE TABLE DoctorRoom (roomId INTEGER PRIMARY KEY NOT NULL, roomName TEXT, locationId INTEGER, userId INTEGER, lastTimestamp TIMESTAMP);
CREATE TABLE DoctorSpecialization (specializationId TEXT PRIMARY KEY NOT NULL, specialization TEXT, isDeleted INTEGER, code TEXT, canShow INTEGER, organ TEXT, lastTimestamp TIMESTAMP);
CREATE TABLE DoctorTask (taskId INTEGER PRIMARY KEY NOT NULL, userId INTEGER, assignedTo INTEGER, taskName TEXT, dueDate TIMESTAMP, isCompleted INTEGER, groupId TEXT, updatedByAccountUserId INTEGER, createdByAccountUserId INTEGER, date TIMESTAMP, assignedToFname TEXT, assignedToLname TEXT, taskDesc TEXT, lastTimestamp TIMESTAMP, isDeleted INTEGER, remindMe INTEGER, assignedByFname TEXT, assignedByLname TEXT, isReminderEnabled INTEGER);
CREATE TABLE Doctors (id INTEGER, name TEXT, accountId INTEGER, cellPhone TEXT, workPhone TEXT, email TEXT, area TEXT, longitude REAL, latitude REAL, distance REAL, locationCount INTEGER, isFromSelsadex INTEGER, serviceTypeId INTEGER, locationName TEXT, accountCareTypeId INTEGER, accountFullName TEXT, cityId INTEGER, city TEXT, stateId INTEGER, locationId INTEGER);
CREATE TABLE Enterprise (enterprise_id INTEGER PRIMARY KEY NOT NULL, enterprise_code TEXT, enterprise_name TEXT, contact_work TEXT, email TEXT, website TEXT, isActive INTEGER, last_timestamp TIMESTAMP);
-- FacebookFeed and PatientImagingTextReport as DatabaseHandler.onUpgrade creates them.
CREATE TABLE FacebookFeed (feed_id TEXT PRIMARY KEY  NOT NULL , message TEXT, picture_url TEXT, createdTime TEXT, imageByte BLOB, status INTEGER);
CREATE TABLE Feedback (question_id TEXT PRIMARY KEY NOT NULL, mlov_id TEXT);
CREATE TABLE Groups (group_id INTEGER PRIMARY KEY NOT NULL, group_name TEXT, group_sequence_no INTEGER, is_deleted INTEGER, last_timestamp TIMESTAMP);
-- Five columns, as DatabaseHandler.onUpgrade inserts five values; the last two hold "0" and "1".
CREATE TABLE HelpSystem (question TEXT, answer TEXT, screenCode TEXT, isDeleted INTEGER, sequenceNumber INTEGER);
-- Hospital, HospitalMRN, PaymentDetail, HelpSystem and the searchitem classes name no key column.
CREATE TABLE Hospital (account_id INTEGER, accountCode TEXT, enterprise_code TEXT, hospitalName TEXT, hospitalLocationName TEXT, latitude REAL, longitude REAL, locationType TEXT, location_id TEXT, area TEXT, city TEXT, state TEXT, country TEXT, zipcode TEXT, primary_number TEXT, secondary_number TEXT, location_email TEXT, fax_number TEXT, isDeleted INTEGER, url TEXT, city_id INTEGER);
CREATE TABLE HospitalMRN (identifierPrefix TEXT, accountId INTEGER, totalDigits INTEGER);
CREATE TABLE Laboratory (id INTEGER, name TEXT, accountId INTEGER, cellPhone TEXT, workPhone TEXT, email TEXT, area TEXT, longitude REAL, latitude REAL, distance REAL, locationCount INTEGER, isFromSelsadex INTEGER, serviceTypeId INTEGER, locationName TEXT, accountCareTypeId INTEGER, accountFullName TEXT, cityId INTEGER, city TEXT, stateId INTEGER, locationId INTEGER, specializationId INTEGER, specialization TEXT);
CREATE TABLE Location (location_id INTEGER PRIMARY KEY NOT NULL, location_name TEXT, street TEXT, area TEXT, account_id TEXT, primary_number TEXT, secondary_number TEXT, location_email TEXT, fax_number TEXT, isDeleted TEXT, primary_contact_type TEXT, secondary_contact_type TEXT, country TEXT, state TEXT, city TEXT, zipcode TEXT, last_timestamp TIMESTAMP, url TEXT, longitude REAL, latitude REAL, isPrimary TEXT, locationType TEXT, sequence_number TEXT, city_id INTEGER, recent_search TEXT);
CREATE TABLE Member (patientId INTEGER PRIMARY KEY NOT NULL, fname TEXT, mname TEXT, lname TEXT, dateOfBirth TIMESTAMP, isBirthDateApproximate INTEGER, genderId INTEGER, bloodGroupId INTEGER, maritalStatusId INTEGER, suffixId INTEGER, prefixId INTEGER, personId INTEGER, homePhoneNo TEXT, cellPhoneNo TEXT, email TEXT, street TEXT, area TEXT, zipcodeId INTEGER, cityId INTEGER, stateId INTEGER, countryId INTEGER, relationshipId INTEGER, lastTimestamp TIMESTAMP, vendorUserId TEXT, imageBytes BLOB, mAddress TEXT, mZipCode TEXT);
CREATE TABLE Mlov (mlov_id INTEGER PRIMARY KEY NOT NULL, code TEXT, value TEXT, mlov_type_id INTEGER, isDeleted INTEGER);
CREATE TABLE MlovType (mlov_type_id TEXT PRIMARY KEY NOT NULL, mlov_type TEXT, isDeleted INTEGER);
CREATE TABLE ObjectAttachment (objectAttachmentId INTEGER PRIMARY KEY NOT NULL, fileName TEXT, encounterId INTEGER, fileExtension TEXT, filePath TEXT, isDeleted INTEGER, lastTimestamp TIMESTAMP, patientId INTEGER);
CREATE TABLE Option (opt_id INTEGER PRIMARY KEY NOT NULL, option_name TEXT, isDeleted INTEGER, option_code TEXT);
CREATE TABLE OptionsType (option_type_id INTEGER PRIMARY KEY NOT NULL, option_type TEXT, code TEXT, isDeleted INTEGER);
CREATE TABLE PHRVital (vital_id INTEGER PRIMARY KEY NOT NULL, vital_name TEXT, vital_code TEXT, mlov_id INTEGER, to_age INTEGER, from_age INTEGER, vital_unit TEXT, min_value INTEGER, max_value INTEGER, is_deleted INTEGER, sequence_number INTEGER, steps REAL, vital_type_id INTEGER, description TEXT);
CREATE TABLE PHRVitalRange (vital_range_id INTEGER PRIMARY KEY NOT NULL, vital_id INTEGER, range_id INTEGER, to_age INTEGER, from_age INTEGER, from_value REAL, to_value REAL, gender_id INTEGER, is_deleted INTEGER);
CREATE TABLE Patient (patientId INTEGER PRIMARY KEY NOT NULL, personId INTEGER, fname TEXT, lname TEXT, dateOfBirth TIMESTAMP, genderId INTEGER, cellPhoneNo TEXT, email TEXT);
CREATE TABLE PatientAllergy (patientId INTEGER, patientAllergyId INTEGER PRIMARY KEY NOT NULL, allergyId INTEGER, allergyName TEXT, genericName TEXT, allergyTypeId INTEGER, reactionName TEXT, severityId INTEGER, isActive INTEGER, isAccepted INTEGER, drugId INTEGER, notes TEXT, isDeleted INTEGER, status TEXT, onsetDate TIMESTAMP, isFromSharing INTEGER, sharedBy TEXT, lastTimestamp TIMESTAMP);
CREATE TABLE PatientAppointment (personId INTEGER, appoimentId INTEGER PRIMARY KEY NOT NULL, doctorId INTEGER, doctorName TEXT, locationId INTEGER, appointmentDate TIMESTAMP, chiefComplaint TEXT, accountName TEXT, isDeleted INTEGER, isCancelled INTEGER, clinicAddress TEXT, lastTimestamp TIMESTAMP, isReminderEnabled INTEGER, canDisplayReminder INTEGER, visitTypeId INTEGER, reasonForVisitId INTEGER, roomName TEXT, appointmentType TEXT, appointmentIdentifier TEXT, transactionNumber TEXT, amount TEXT, transactionStatusId INTEGER);
CREATE TABLE PatientDaySchedule (day_schedule_id INTEGER PRIMARY KEY NOT NULL, patientId INTEGER, breakfast TEXT, lunch TEXT, snacks TEXT, dinner TEXT);
CREATE TABLE PatientDocument (patientId INTEGER, parentId INTEGER, fileName TEXT, comment TEXT, fileId INTEGER PRIMARY KEY NOT NULL, fileTitle TEXT, accountId INTEGER, isDeleted INTEGER, fileSize INTEGER, creationDate TIMESTAMP, fileHash TEXT, fileType TEXT, filePath TEXT, isDirectory INTEGER, isPrivate INTEGER, userId INTEGER, lastTimeStamp TIMESTAMP, sharedBy TEXT, isFromSharing INTEGER, fileExtension TEXT);
CREATE TABLE PatientImaging (patientId INTEGER, patientRadiologyId INTEGER PRIMARY KEY NOT NULL, patientRadiologyReportId INTEGER, codeId INTEGER, radiologyName TEXT, recommededBy TEXT, isDeleted INTEGER, onDate TIMESTAMP, radiologyStatusId INTEGER, lastTimeStamp TIMESTAMP, isFavorite INTEGER, scoreValue INTEGER, title TEXT, comment TEXT, codeTypeId INTEGER, code INTEGER, canDisplayReminder INTEGER, isReminderEnabled INTEGER, userId INTEGER, isFromSharing INTEGER, sharedBy TEXT);
CREATE TABLE PatientImagingReport (patientId INTEGER, patientRadiologyId INTEGER, patientRadiologyReportId INTEGER PRIMARY KEY NOT NULL, isDeleted INTEGER, fileExtension TEXT, filePath TEXT, fileName TEXT, comment TEXT, lastTimestamp TIMESTAMP);
CREATE TABLE PatientImagingTextReport (radiologyReportId INTEGER PRIMARY KEY  NOT NULL , reportText TEXT, reportFormatId INTEGER, reportDate TIMESTAMP, patientRadiologyId INTEGER, isDeleted INTEGER, lastTimeStamp TIMESTAMP, patientId INTEGER);
CREATE TABLE PatientLabtest (patientLabtestId INTEGER PRIMARY KEY NOT NULL, patientId INTEGER, codeId TEXT, code TEXT, codeTypeId TEXT, description TEXT, recommendedBy TEXT, recommendedDate TIMESTAMP, labStatusId TEXT, scoreValue TEXT, userId TEXT, sharedBy TEXT, isFavorite INTEGER, isFromSharing INTEGER, isDeleted INTEGER, isReminderEnabled INTEGER, canDisplayReminder INTEGER, lastTimestamp TIMESTAMP);
CREATE TABLE PatientLabtestReport (patientLabtestReportId INTEGER PRIMARY KEY NOT NULL, fileExtension TEXT, isDeleted INTEGER, patientLabtestId INTEGER, labReportName TEXT, fileSize INTEGER, filename TEXT, filePath TEXT, comment TEXT, lastTimestamp TIMESTAMP);
CREATE TABLE PatientLabtestResult (patientLabtestResultId INTEGER PRIMARY KEY NOT NULL, testId TEXT, patientLabtestId INTEGER, isAbnormal INTEGER, observedValue TEXT, testName TEXT, observedValueType TEXT, onDate TIMESTAMP, isDeleted INTEGER, lastTimestamp TIMESTAMP, obsUnits TEXT);
CREATE TABLE PatientMRN (patientId INTEGER, identifierValue TEXT PRIMARY KEY NOT NULL, assigningAuthority TEXT, lastTimestamp TIMESTAMP, type TEXT, registeredOn TIMESTAMP);
CREATE TABLE PatientMedication (patientMedicationId INTEGER PRIMARY KEY NOT NULL, strengthUnit TEXT, patientId INTEGER, drugId INTEGER, remarkId INTEGER, doseUnitId INTEGER, frequencyId INTEGER, durationId INTEGER, doseId INTEGER, dose TEXT, dosage TEXT, dosageId INTEGER, startDate TIMESTAMP, isDeleted INTEGER, isSubstitute INTEGER, isMimsDrug INTEGER, brandName TEXT, form TEXT, notes TEXT, strength TEXT, frequency TEXT, isBanned INTEGER, statusId INTEGER, lastTimestamp TIMESTAMP, image BLOB, sharedBy TEXT, canDisplayReminder INTEGER, isFromSharing INTEGER, isReminderEnabled INTEGER, isTapered INTEGER);
CREATE TABLE PatientPendingReport (orderGroupNumber TEXT PRIMARY KEY NOT NULL, patientId INTEGER, labName TEXT, recommendedDate TIMESTAMP, testName TEXT, status TEXT, price REAL, lastTimestamp TIMESTAMP);
CREATE TABLE PatientProblem (patientId INTEGER, patientDiagnosisId INTEGER PRIMARY KEY NOT NULL, diagnosedOn TIMESTAMP, statusId INTEGER, codeId INTEGER, description TEXT, shortName TEXT, isFavorite INTEGER, isReportedByPatient INTEGER, isDeleted INTEGER, lastTimestamp TIMESTAMP, sharedBy TEXT, isFromSharing INTEGER);
CREATE TABLE PatientTestPackage (patientTestPackageId INTEGER PRIMARY KEY NOT NULL, patientId INTEGER, testPackageId INTEGER, testPackageName TEXT, encounterId INTEGER, onDate TIMESTAMP, lastTimestamp TIMESTAMP, isDeleted INTEGER);
CREATE TABLE PatientTestPackageReport (objectAttachmentId INTEGER PRIMARY KEY NOT NULL, objectId INTEGER, objectTypeId INTEGER, encounterId INTEGER, fileName TEXT, fileExtension TEXT, filePath TEXT, isDeleted INTEGER, lastTimestamp TIMESTAMP, attachmentCategoryId INTEGER);
CREATE TABLE PatientVisitHistory (encounterId INTEGER PRIMARY KEY NOT NULL, encounterTypeId INTEGER, accountName TEXT, name TEXT, chiefComplaint TEXT, specialization TEXT, personId INTEGER, patientId INTEGER, isDeleted INTEGER, lastTimeStamp TIMESTAMP, onDate TIMESTAMP, dischargeDate TIMESTAMP, isFromSharing INTEGER, sharedBy TEXT);
-- patientVitals is a JSONArray field; add() would store its text.
CREATE TABLE PatientVital (patientId INTEGER, patientVitalId INTEGER PRIMARY KEY NOT NULL, comment TEXT, vitalId INTEGER, groupId INTEGER, vitalCode TEXT, updatedDate TIMESTAMP, vitalValue REAL, isAbnormal INTEGER, isDeleted INTEGER, lastTimestamp TIMESTAMP, patientVitals TEXT, onDate TIMESTAMP, groupComment TEXT);
CREATE TABLE PaymentDetail (currentIPNumber TEXT, mrn TEXT, currentDepositAmount TEXT, lastEstimationTimestamp TIMESTAMP, lastEstimationAmount TEXT, accountCode TEXT, comment TEXT);
CREATE TABLE PersonFeedback (person_feedback_id INTEGER PRIMARY KEY NOT NULL, rating TEXT, on_date TIMESTAMP, comment TEXT, from_person_id INTEGER, prefix_id INTEGER, fname TEXT, mname TEXT, lname TEXT, to_person_id INTEGER, last_timestamp TIMESTAMP, isDeleted INTEGER);
CREATE TABLE Pharmacy (id INTEGER, name TEXT, accountId INTEGER, cellPhone TEXT, workPhone TEXT, email TEXT, area TEXT, longitude REAL, latitude REAL, distance REAL, locationCount INTEGER, isFromSelsadex INTEGER, serviceTypeId INTEGER, locationName TEXT, accountCareTypeId INTEGER, accountFullName TEXT, cityId INTEGER, city TEXT, stateId INTEGER, locationId INTEGER, specializationId INTEGER, specialization TEXT);
CREATE TABLE PushNotification (notificationId INTEGER PRIMARY KEY NOT NULL, action TEXT, actionValue TEXT, sharedBy TEXT, shareLogId INTEGER, sharedTime INTEGER, patientId INTEGER, patientName TEXT);
CREATE TABLE QikwellAppointment (personId INTEGER, appoimentId INTEGER PRIMARY KEY NOT NULL, doctorId INTEGER, doctorName TEXT, locationId INTEGER, appointmentDate TIMESTAMP, chiefComplaint TEXT, accountName TEXT, isDeleted INTEGER, isCancelled INTEGER, clinicAddress TEXT, lastTimestamp TIMESTAMP, isReminderEnabled INTEGER, canDisplayReminder INTEGER, visitTypeId INTEGER, reasonForVisitId INTEGER, roomName TEXT, appointmentType TEXT, appointmentIdentifier TEXT, transactionNumber TEXT, amount TEXT, transactionStatusId INTEGER);
CREATE TABLE Questions (questions_id TEXT PRIMARY KEY NOT NULL, question TEXT, isDeleted TEXT, last_timestamp TIMESTAMP, answer_mode_id INTEGER, answer_from_id INTEGER, hasExplaination TEXT, code TEXT);
-- recognition_id, recognition_type: named by Recognition.getNewEventIdList.
CREATE TABLE Recognition (recognitionId INTEGER PRIMARY KEY NOT NULL, recognitionName TEXT, accountId TEXT, recogntionTypeId INTEGER, recognitionDescription TEXT, image TEXT, lastTimestamp TIMESTAMP, isDeleted INTEGER, thumbnailImage TEXT, recognitionDate TIMESTAMP, status INTEGER, personId INTEGER, recognition_id INTEGER, recognition_type INTEGER);
CREATE TABLE Reminder (reminderId INTEGER PRIMARY KEY NOT NULL, personId INTEGER, patientName TEXT, patientId INTEGER, dataAccessId INTEGER, message TEXT, startDate INTEGER, isSnooze INTEGER, endDate INTEGER, reminderType TEXT, repeatInterval TEXT, isDeleted INTEGER, isSecondaryReminder INTEGER, secondReminderOption TEXT);
CREATE TABLE ReminderTime (reminderTimeId INTEGER PRIMARY KEY NOT NULL, reminderId INTEGER, reminderTime INTEGER, alarmRequestId INTEGER, timingSlot TEXT, canShow INTEGER);
CREATE TABLE SavedLocation (userLocationHistoryId INTEGER PRIMARY KEY NOT NULL, userId INTEGER, cityId INTEGER, stateId INTEGER, locationId INTEGER, country TEXT, state TEXT, street TEXT, city TEXT, area TEXT, latitude REAL, longitude REAL, isDeleted INTEGER, isCurrentLocation INTEGER, lastTimestamp TIMESTAMP, zipcode TEXT);
CREATE TABLE SavedPinCode (pinCodeName TEXT PRIMARY KEY NOT NULL, cityArea TEXT, cityAreaCode TEXT, stateCode TEXT, stateName TEXT, cityCode TEXT, cityName TEXT);
CREATE TABLE SearchItem (id INTEGER, name TEXT, accountId INTEGER, cellPhone TEXT, workPhone TEXT, email TEXT, area TEXT, longitude REAL, latitude REAL, distance REAL, locationCount INTEGER, isFromSelsadex INTEGER, serviceTypeId INTEGER, locationName TEXT, accountCareTypeId INTEGER, accountFullName TEXT, cityId INTEGER, city TEXT, stateId INTEGER, locationId INTEGER);
CREATE TABLE ServiceFeature (service_feature_id TEXT PRIMARY KEY NOT NULL, service_id TEXT, key_feature TEXT, media_content TEXT, isMediaContent INTEGER, last_timestamp TIMESTAMP, isDeleted INTEGER, parent_service_feature_id INTEGER, sequence_number INTEGER);
CREATE TABLE ServiceImage (service_image_id TEXT PRIMARY KEY NOT NULL, service_id TEXT, foreground_image TEXT, background_image TEXT, url TEXT, last_timestamp TIMESTAMP, isDeleted INTEGER);
CREATE TABLE ShareData (shareLogId INTEGER PRIMARY KEY NOT NULL, patientId INTEGER, sharedBy TEXT);
CREATE TABLE SocialDetail (patientId INTEGER, mhxQuesResponseId INTEGER PRIMARY KEY NOT NULL, parentTemplateCategoryOptionId INTEGER, templateCategoryOptionId INTEGER, selOptionTypeCode TEXT, isDeleted INTEGER, lastTimestamp TIMESTAMP);
CREATE TABLE TableInfo (updated_table_id TEXT PRIMARY KEY NOT NULL, table_name TEXT, last_timestamp TIMESTAMP, is_deleted TEXT, update_count TEXT);
CREATE TABLE Template (template_id INTEGER PRIMARY KEY NOT NULL, template TEXT, isCurrent INTEGER, template_type_id INTEGER, speciality_id INTEGER, code TEXT, isDeleted INTEGER);
CREATE TABLE TemplateCategory (template_cat_id INTEGER PRIMARY KEY NOT NULL, template_id INTEGER, category_id INTEGER, specialization_id INTEGER, sequence_number INTEGER, isDeleted INTEGER);
CREATE TABLE TemplateCategoryOption (template_category_option_id INTEGER PRIMARY KEY NOT NULL, template_category_id INTEGER, parent_option_id INTEGER, child_option_id INTEGER, gender_id INTEGER, age_range_id INTEGER, isDeleted INTEGER, parent_option_type INTEGER, child_option_type INTEGER, parent_template_category_option_id INTEGER, sequence_number INTEGER, last_timestamp TIMESTAMP, isLeafNode INTEGER);
CREATE TABLE TestPackage (test_package_id INTEGER PRIMARY KEY NOT NULL, package_name TEXT, code TEXT, from_age INTEGER, to_age INTEGER, price REAL, is_deleted INTEGER, last_timestamp TIMESTAMP, description TEXT, city_id INTEGER);
CREATE TABLE ToolTip (tooltipId INTEGER PRIMARY KEY NOT NULL, screenCode TEXT, childViewTag TEXT, parentIncludeTag TEXT, tooltipText TEXT, isViewed INTEGER, isDeleted INTEGER, sequenceNumber INTEGER);
-- The home screen's tips for first-time users, by the tags of fragment_home's views.
INSERT INTO ToolTip VALUES (1, 'HomeFragment', 'tipSearchDoctor', '', 'Search doctors and hospitals in your city', 0, 0, 1);
INSERT INTO ToolTip VALUES (2, 'HomeFragment', 'tipThingsToDo', '', 'Your things to do: reminders, notifications and profile tasks', 0, 0, 2);
INSERT INTO ToolTip VALUES (3, 'HomeFragment', 'tipLocation', '', 'Tap to change your city or location', 0, 0, 3);
CREATE TABLE UserLocationWorkingHours (user_location_working_hours_id TEXT PRIMARY KEY NOT NULL, user_id TEXT, location_id TEXT, weekday TEXT, from_time TEXT, to_time TEXT, last_timestamp TIMESTAMP, is_deleted TEXT);
CREATE TABLE VitalDetails (vitalGroupId INTEGER, vitalId INTEGER PRIMARY KEY NOT NULL, picker INTEGER, vitalName TEXT, vitalCode TEXT, mlovId INTEGER, vitalUnit TEXT, minValue INTEGER, maxValue INTEGER, steps REAL, vitalTypeId INTEGER, vitalValue REAL, fromValue REAL, toValue REAL);
CREATE TABLE VitalGroup (vital_group_id INTEGER PRIMARY KEY NOT NULL, vital_id INTEGER, group_id INTEGER, picker INTEGER, sequence_no INTEGER, isDeleted INTEGER, lastTimestamp TIMESTAMP);
-- Key requestId: getPrimaryKey and getPrimaryKeyValue are swapped in the class.
CREATE TABLE XtrOfflineRequestHandler (requestId INTEGER PRIMARY KEY NOT NULL, bodyParameters BLOB, urlPart BLOB, methodType INTEGER, className TEXT);

-- Tables without a model class.
CREATE TABLE Country (country TEXT, country_code TEXT);
-- Joined by the doctor search; the download cannot fill it (no model class), so it is shipped.
CREATE TABLE UserLocation (user_location_id INTEGER PRIMARY KEY NOT NULL, user_id INTEGER, location_id INTEGER, is_deleted INTEGER);

INSERT INTO android_metadata (locale) VALUES ('en_US');
-- Read by DatabaseHandler.getCountryNameByCountryCode.
INSERT INTO Country (country, country_code) VALUES ('India', '91');
-- The help card of Constants.gamfcrScope, from DatabaseHandler.onUpgrade.
INSERT INTO HelpSystem (question, answer, screenCode, isDeleted, sequenceNumber) VALUES ('Steps to add a family member.', '1. Go to "My Family" tab.
2. Click on "+" on top left.
3. Submit the basic & contact details.
4. Family member will be added post mobile number verification.', 'GAMFCR', '0', '1');
