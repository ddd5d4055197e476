CREATE TABLE config (key TEXT PRIMARY KEY, value TEXT);
CREATE TABLE conference (id INTEGER PRIMARY KEY, cid TEXT, name TEXT, fromDate TEXT, numDays INTEGER, city TEXT,
  conventionCenter TEXT, server TEXT, tzname TEXT, latitude REAL, longitude REAL, generalSurveyId INTEGER,
  speakerSurveyId INTEGER, programSurveyId INTEGER, exhibitSurveyId INTEGER, defaultPasswd TEXT, description TEXT,
  banner TEXT, logo TEXT, status INTEGER, dataVersion INTEGER, isNew INTEGER DEFAULT 1, isCurrent INTEGER DEFAULT 0);
CREATE TABLE timestamp (id INTEGER PRIMARY KEY, data TEXT, syncTime TEXT);
CREATE TABLE users (id INTEGER PRIMARY KEY, status INTEGER, firstName TEXT, middleName TEXT, lastName TEXT,
  suffix TEXT, credentials TEXT, name TEXT, title TEXT, title2 TEXT, organization TEXT, organization2 TEXT, email TEXT, email1 TEXT, email2 TEXT, phone TEXT, cellphone TEXT, fax TEXT, url TEXT,
  linkedin TEXT, twitter TEXT, facebook TEXT, bio TEXT, photo TEXT, addrStreet1 TEXT, addrStreet2 TEXT, addrCity TEXT,
  addrState TEXT, addrZip TEXT, addrCountry TEXT);
CREATE TABLE attendee (userId INTEGER PRIMARY KEY, attendeeId INTEGER, passwordAttendee TEXT, directoryOptout INTEGER,
  functions INTEGER);
CREATE TABLE contact (userId INTEGER, contactUserId INTEGER, contactId INTEGER, attendeeId INTEGER, interests INTEGER,
  connection INTEGER, opposite INTEGER, PRIMARY KEY (userId, contactUserId));
CREATE TABLE connrequest (fromUserId INTEGER, toUserId INTEGER, connRequestId INTEGER, sendCount INTEGER,
  personalMsg TEXT, interests INTEGER, requestTime TEXT, readTime TEXT, acceptTime TEXT, declineTime TEXT,
  withdrawTime TEXT, PRIMARY KEY (fromUserId, toUserId));
CREATE TABLE scorevalue (userId INTEGER, scoreTypeId INTEGER, score INTEGER, rank INTEGER, updateTime TEXT,
  PRIMARY KEY (scoreTypeId, userId));
CREATE TABLE scoretype (id INTEGER PRIMARY KEY, conferenceId INTEGER, sname TEXT, dname TEXT, description TEXT,
  image TEXT, updateTime TEXT);
CREATE TABLE session (id INTEGER PRIMARY KEY, name TEXT, number TEXT, description TEXT, date TEXT, dateStr TEXT,
  startTime INTEGER, endTime INTEGER, locName TEXT, locationId INTEGER, trackId INTEGER, type INTEGER, color INTEGER,
  hostUserId INTEGER, weight INTEGER, keynote INTEGER, status INTEGER);
CREATE TABLE presentation (id INTEGER PRIMARY KEY, spId INTEGER, sessionId INTEGER, sessionName TEXT, subject TEXT,
  summary TEXT, pfromRtime INTEGER, ptoRtime INTEGER, attachmentId INTEGER, attachmentlistId INTEGER, show INTEGER,
  slidesAvail INTEGER, msgboardId INTEGER, timestamp INTEGER, status INTEGER);
CREATE TABLE talk (id INTEGER PRIMARY KEY, userId INTEGER, sessionId INTEGER, presentationId INTEGER, sequence INTEGER,
  functions INTEGER, functionName TEXT, status INTEGER);
CREATE TABLE track (id INTEGER PRIMARY KEY, name TEXT, ttsname TEXT, weight INTEGER);
CREATE TABLE category (id INTEGER PRIMARY KEY, type INTEGER, sname TEXT, dname TEXT, icon TEXT, weight INTEGER,
  color INTEGER);
CREATE TABLE categorytype (value INTEGER PRIMARY KEY, name TEXT, type INTEGER);
CREATE TABLE sessioncategory (id INTEGER PRIMARY KEY, sessionId INTEGER, categoryId INTEGER);
CREATE TABLE exhibitorcategory (id INTEGER PRIMARY KEY, exhibitorId INTEGER, categoryId INTEGER);
CREATE TABLE exhibitor (id INTEGER PRIMARY KEY, name TEXT, displayName TEXT, boothNum TEXT, description TEXT,
  address TEXT, phone TEXT, contact TEXT, email TEXT, url TEXT, type INTEGER, contactUserId INTEGER,
  locationId INTEGER, logo TEXT, membershipLevelLogo TEXT, sponsorLevelId INTEGER, floorUrl TEXT,
  sponsorLevel INTEGER, sponsorLevelName TEXT, status INTEGER);
CREATE TABLE exhibitorstaff (userId INTEGER, exhibitorId INTEGER, PRIMARY KEY (userId, exhibitorId));
CREATE TABLE product (id INTEGER PRIMARY KEY, exhibitorId INTEGER, name TEXT, summary TEXT, attachmentlistId INTEGER);
CREATE TABLE favoritesession (confId INTEGER, userId INTEGER, sessionId INTEGER, presentationId INTEGER DEFAULT 0,
  interests INTEGER DEFAULT 0, sent INTEGER DEFAULT 0, id INTEGER, PRIMARY KEY (confId, userId, sessionId, presentationId));
CREATE TABLE favoriteexhibitor (confId INTEGER, userId INTEGER, exhibitorId INTEGER, interests INTEGER DEFAULT 0,
  sent INTEGER DEFAULT 0, id INTEGER, PRIMARY KEY (confId, userId, exhibitorId));
CREATE TABLE favoritepeople (confId INTEGER, userId INTEGER, favoriteUserId INTEGER, interests INTEGER DEFAULT 0,
  sent INTEGER DEFAULT 0, id INTEGER, PRIMARY KEY (confId, userId, favoriteUserId));
CREATE TABLE note (confId INTEGER, userId INTEGER, objectId INTEGER, type INTEGER, body TEXT, notebookId INTEGER,
  sent INTEGER DEFAULT 0, id INTEGER, PRIMARY KEY (confId, userId, objectId, type));
CREATE TABLE announcement (id INTEGER PRIMARY KEY, objectId INTEGER, type INTEGER, subject TEXT, body TEXT,
  updateTime TEXT, banner TEXT, flag INTEGER, status INTEGER DEFAULT 0);
CREATE TABLE advertisement (id INTEGER PRIMARY KEY, exhibitorId INTEGER, url TEXT, portraitImage TEXT,
  landscapeImage TEXT, description TEXT, type INTEGER, trigger INTEGER, clickable INTEGER, maxView INTEGER,
  weight INTEGER);
CREATE TABLE toc (id INTEGER PRIMARY KEY, title TEXT, type INTEGER, objectId INTEGER, description TEXT, icon TEXT,
  iconFilePath TEXT);
CREATE TABLE miscitem (id INTEGER PRIMARY KEY, subject TEXT, summary TEXT, body TEXT, icon TEXT, type INTEGER);
CREATE TABLE infodesk (id INTEGER PRIMARY KEY, name TEXT, icon TEXT);
CREATE TABLE infoqna (id INTEGER PRIMARY KEY, infodeskId INTEGER, question TEXT, answer TEXT, icon TEXT,
  weight INTEGER);
CREATE TABLE survey (surveyId INTEGER, description TEXT, type INTEGER, objectId INTEGER,
  PRIMARY KEY (surveyId, type, objectId));
CREATE TABLE surveyindicator (indicatorId INTEGER PRIMARY KEY, surveyId INTEGER, body TEXT, answerType INTEGER,
  minScore INTEGER, maxScore INTEGER, weight INTEGER);
CREATE TABLE surveyindicatorchoice (indicatorId INTEGER, label TEXT, score INTEGER, weight INTEGER, mask INTEGER);
CREATE TABLE scorecard (id INTEGER PRIMARY KEY AUTOINCREMENT, confId INTEGER, userId INTEGER, surveyId INTEGER,
  objectId INTEGER, objectType INTEGER, objectScopeId INTEGER, comment TEXT, createTime INTEGER, sent INTEGER DEFAULT 0);
CREATE TABLE scorecardanswer (id INTEGER PRIMARY KEY AUTOINCREMENT, scorecardId INTEGER, indicatorId INTEGER,
  scoreInt INTEGER, answerChoices INTEGER, comment TEXT, answerTime INTEGER, UNIQUE (scorecardId, indicatorId));
CREATE TABLE floormap (id INTEGER PRIMARY KEY, name TEXT, address TEXT, filePath TEXT);
CREATE TABLE location (id INTEGER PRIMARY KEY, locName TEXT, floormapId INTEGER);
CREATE TABLE groups (id INTEGER PRIMARY KEY, name TEXT, description TEXT, type INTEGER, userId INTEGER,
  ownerUserId INTEGER, msgboardId INTEGER, newMsgs INTEGER, lastMsgTime TEXT, lastMsgTimeSecs INTEGER, since TEXT,
  status INTEGER, visibility INTEGER, enrollmentPolicy INTEGER);
CREATE TABLE groupmember (groupId INTEGER, memberUserId INTEGER, status INTEGER, joinTime TEXT, id INTEGER,
  PRIMARY KEY (groupId, memberUserId));
CREATE TABLE grouppermission (groupId INTEGER, objectType INTEGER, objectId INTEGER, action INTEGER,
  permission INTEGER, PRIMARY KEY (groupId, objectType, objectId, action));
CREATE TABLE msg (id INTEGER PRIMARY KEY, msgboardId INTEGER, userId INTEGER, subject TEXT, body TEXT,
  createTime TEXT, createTimeSecs INTEGER, syncTime TEXT, deletedByUserId INTEGER);
CREATE TABLE question (id INTEGER PRIMARY KEY, sessionId INTEGER, userId INTEGER, authorName TEXT, body TEXT,
  createTime TEXT, createTimeSecs INTEGER, answerTime TEXT, status INTEGER);
CREATE TABLE sessionreservation (sessionId INTEGER PRIMARY KEY, date TEXT, reservationStartRtime INTEGER,
  reservationEndRtime INTEGER, reservedSeats INTEGER, totalSeats INTEGER, updateTime TEXT);
CREATE TABLE badges (id INTEGER PRIMARY KEY, sname TEXT, dname TEXT, icon TEXT, iconFilePath TEXT, weight INTEGER,
  userIds TEXT);
CREATE TABLE userlog (id INTEGER PRIMARY KEY AUTOINCREMENT, conferenceId INTEGER, userId INTEGER, createTime INTEGER,
  function TEXT, objects TEXT, parameters TEXT);
CREATE TABLE useractivitylog (id INTEGER PRIMARY KEY AUTOINCREMENT, conferenceId INTEGER, userId INTEGER,
  createTime INTEGER, activityName TEXT, objectId INTEGER, sent INTEGER DEFAULT 0);
CREATE TABLE captureddata (captureId INTEGER PRIMARY KEY AUTOINCREMENT, confId INTEGER, userId INTEGER,
  captureTime INTEGER, oType INTEGER, oId INTEGER, tType INTEGER, tId INTEGER, method TEXT, data TEXT,
  sent INTEGER DEFAULT 0);
