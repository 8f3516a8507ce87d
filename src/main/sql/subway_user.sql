-- Makes src/main/assets/subway_user.sqlite:  sqlite3 subway_user.sqlite < subway_user.sql
-- Favourites: TYPE 0 a station (PID1, PID2 = 0, DESC, LINEDATA1 = line ids "1,2"),
-- TYPE 1 a path (PID1 -> PID2, NAME1, NAME2, LINEDATA1/2 = one line id each); rowid is the key.
PRAGMA user_version = 1;
CREATE TABLE android_metadata (locale TEXT);
INSERT INTO android_metadata VALUES ('en_US');
CREATE TABLE favoritesList (CID INTEGER, PID1 INTEGER, PID2 INTEGER, TYPE INTEGER, TITLE TEXT, "DESC" TEXT,
  NAME1 TEXT, NAME2 TEXT, LINEDATA1 TEXT, LINEDATA2 TEXT, DATETIME TEXT);
