-- Schema of chainage.db, the chainage points of a publication's road network that the Fibre server
-- serves zipped by DownloadChainage. DisplayIndex (1..100) thins the points by zoom level. The app
-- adds its own Setting table on download.

CREATE TABLE Chainage (_id INTEGER PRIMARY KEY AUTOINCREMENT, ID TEXT, Latitude REAL, Longitude REAL, Chainage REAL, Street TEXT, PrimaryLocation TEXT, Location TEXT, ResponseTime REAL, LocationCategory TEXT, CarriagewayNumber TEXT, SubLocation TEXT, SiteName TEXT, ChainageIndex INTEGER, DisplayIndex INTEGER);
