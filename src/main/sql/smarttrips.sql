-- Schema of the database the app bundles as assets/smarttrips.sqlite (built from this file by
-- pom.xml). MyDBHelper copies it to /data/data/<package>/databases/ on first start.
-- Values are kept as text ("1"/"0" flags, "yyyy-MM-dd HH:mm:ss" stamps); messageid is numeric
-- so that "ORDER BY messageid" follows the server's order.
-- Column order inside a table does not matter: inserts name their columns (db/DBFields).

CREATE TABLE trips_new (tripid TEXT, tripname TEXT, tripimage TEXT, tripimagelocal TEXT, tripimagedownloaded TEXT, tripcode TEXT, departuredate TEXT, arrivaldate TEXT, description TEXT, updatedon TEXT, syncstatus TEXT, s3url TEXT, s3thumburl TEXT, tripenddate TEXT, isarchived TEXT);
CREATE TABLE documents (documentid TEXT, tripid TEXT, documentname TEXT, localpath TEXT, serverdocpath TEXT, filename TEXT, categoryname TEXT, documentorder TEXT, updatedon TEXT, downloaded TEXT, s3url TEXT);
CREATE TABLE vouchers (voucherid TEXT, tripid TEXT, documentname TEXT, localpath TEXT, serverdocpath TEXT, filename TEXT, categoryname TEXT, flightname TEXT, PNR TEXT, flighturl TEXT, dateofevent TEXT, starttime TEXT, activity TEXT, documentorder TEXT, updatedon TEXT, downloaded TEXT, s3url TEXT, timezone TEXT, notes TEXT);
CREATE TABLE guides (guideid TEXT, tripid TEXT, guidename TEXT, localdocpath TEXT, serverdocpath TEXT, filename TEXT, categoryname TEXT, documentorder TEXT, updatedon TEXT, downloaded TEXT, s3url TEXT);
CREATE TABLE diary (diaryid TEXT, tripid TEXT, diaryserverid TEXT, title TEXT, description TEXT, diarydatetime TEXT, createdon TEXT, updatedon TEXT, ischanged TEXT, syncstatus TEXT);
CREATE TABLE diaryfiles (fileid TEXT, fileserverid TEXT, diaryid TEXT, filename TEXT, localfilepath TEXT, width TEXT, height TEXT, serverfilepath TEXT, ischanged TEXT, syncstatus TEXT, s3url TEXT, s3thumburl TEXT);
CREATE TABLE mydocuments (documentid TEXT, documentserverid TEXT, documentname TEXT, createdon TEXT, updatedon TEXT, isclientdoc TEXT, ischanged TEXT, syncstatus TEXT);
CREATE TABLE mydocumentfiles (fileid TEXT, fileserverid TEXT, documentid TEXT, filename TEXT, localfilepath TEXT, serverfilepath TEXT, isclientdoc TEXT, ischanged TEXT, syncstatus TEXT, categorytype TEXT, s3url TEXT, s3thumburl TEXT);
CREATE TABLE messages (messagelocalid TEXT, messageid INTEGER, tripid TEXT, content TEXT, filename TEXT, adminname TEXT, messagetime TEXT, sender TEXT, isfile TEXT, filetype TEXT, ischanged TEXT, isread TEXT, deliverystatus TEXT, localreadstatus TEXT, s3url TEXT, s3thumburl TEXT);
CREATE TABLE notification (notificationid TEXT, tripid TEXT, documentid TEXT, title TEXT, content TEXT, type TEXT, readstatus TEXT, localreadstatus TEXT, localdeletestatus TEXT, createdon TEXT);
CREATE TABLE tripchecklist (itemid TEXT, itemserverid TEXT, tripid TEXT, itemname TEXT, checkstatus TEXT, createdon TEXT, updatedon TEXT, ischanged TEXT, syncstatus TEXT, groupid TEXT, groupname TEXT);
CREATE TABLE webcheckin (name TEXT, url TEXT, image TEXT, s3url TEXT);
CREATE TABLE usefullinks (name TEXT, url TEXT, image TEXT, s3url TEXT);
CREATE TABLE currency_items (currencycode TEXT, currencyname TEXT, flagurl TEXT, currencysymbol TEXT, selected TEXT);
CREATE TABLE currency_rates (currencycode TEXT, rate TEXT);
CREATE TABLE weather_jsondata_table (city_name TEXT, weather_json TEXT, country_code TEXT, city_country_flag TEXT, city_id TEXT);
