-- Seed data of the stand-in Fibre server (it stands in for the Fibre SOAP server, which these
-- machines do not have). Run once into a new store, after the publication and chainage schemas
-- (src/main/assets/schema) and the server's own tables: the users who may log in, the
-- publications they may download, and each publication's rows, told apart by SiteName.

INSERT INTO Users (UserId, UserName, Password, FirstName, LastName, Email, IsAdmin) VALUES
 ('3f2b7c1e-5d4a-4e8b-9c0d-1a2b3c4d5e01', 'demo', 'demo', 'Dana', 'Fielding', 'dana.fielding@example.com', 1),
 ('3f2b7c1e-5d4a-4e8b-9c0d-1a2b3c4d5e02', 'viewer', 'viewer', 'Vic', 'Ewer', 'vic.ewer@example.com', 0);

INSERT INTO Publications (PublicationId, ApplicationDatabaseId, PublicationName, DatabaseName, Description, SiteName, Status, ChainageUpdatedOn) VALUES
 ('8a1d0c52-7b3e-4f60-a9d1-2c3b4a5d6e01', '00000000-0000-0000-0000-000000000000', 'Demo Shire', 'recover.db', 'Road network of the Demo Shire', 'Demo Shire', 'Available', '2024-01-15T08:00:00'),
 ('8a1d0c52-7b3e-4f60-a9d1-2c3b4a5d6e02', '00000000-0000-0000-0000-000000000000', 'Training Shire', 'recover.db', 'A small network for training', 'Training Shire', 'Available', '2024-01-15T08:00:00');

-- Demo Shire

INSERT INTO Events (ID, EventName, EventNumber, Status, EventType, EventDescription, SiteName, State, EventDate, EventStartDate, UseResourcesforDamages, UseTreatmentTypesforDamages, UseResourcesforRestorationWork, UseTreatmentTypesforRestorationWork, UseResourcesinCalculatingDamageCost, UseResourcesinCalculatingRestorationCost, UseTreatmentTypesinCalculatingDamageCost, UseTreatmentTypesinCalculatingRestorationCost, Locked, LockDamages, LockEmergentWorks, LockRestorationWorks, Archived, Deleted, rowguid, CreatedBy, CreatedOn) VALUES
 ('5c9e1f20-1a2b-4c3d-8e4f-000000000001', 'March Floods', 'EV0001', 'Open', 'Flood', 'Flooding after heavy rain', 'Demo Shire', 'QLD', '2024-03-02 00:00:00', '2024-03-02 00:00:00', 1, 1, 1, 1, 1, 1, 1, 1, 0, 0, 0, 0, 0, 0, '5c9e1f20-1a2b-4c3d-8e4f-100000000001', 'demo', '2024-03-03 09:00:00');

INSERT INTO AssetTypes (ID, AssetType, Description) VALUES
 ('a0000000-0000-4000-8000-000000000001', 'Sealed Road', 'Sealed pavement'),
 ('a0000000-0000-4000-8000-000000000002', 'Unsealed Road', 'Gravel pavement'),
 ('a0000000-0000-4000-8000-000000000003', 'Drainage', 'Culverts and table drains');

INSERT INTO EventAssetTypes (ID, SiteName, EventID, AssetType, Description) VALUES
 ('a1000000-0000-4000-8000-000000000001', 'Demo Shire', '5c9e1f20-1a2b-4c3d-8e4f-000000000001', 'Sealed Road', 'Sealed pavement'),
 ('a1000000-0000-4000-8000-000000000002', 'Demo Shire', '5c9e1f20-1a2b-4c3d-8e4f-000000000001', 'Unsealed Road', 'Gravel pavement'),
 ('a1000000-0000-4000-8000-000000000003', 'Demo Shire', '5c9e1f20-1a2b-4c3d-8e4f-000000000001', 'Drainage', 'Culverts and table drains');

INSERT INTO DamageTypes (ID, SiteName, AssetType, DamageType, Description, ResponseType, Status, UOM1, UOM2, UOM3, Quantity, SymbolText, SymbolFontColor, SymbolFontBackColor, SymbolFontSize, SymbolFontBold, SymbolFontItalic, SymbolFontShadow, SymbolFontOpaque, SymbolFontHalo, Sequence) VALUES
 ('d0000000-0000-4000-8000-000000000001', 'Demo Shire', 'Sealed Road', 'Pothole', 'Pothole in the seal', 'Routine', 'Active', 'm2', 'Length m', 'Width m', '[Second Quantity] * [Third Quantity]', 'P', -7660773, -1, 12, 1, 0, 0, 1, 0, 1),
 ('d0000000-0000-4000-8000-000000000002', 'Demo Shire', 'Unsealed Road', 'Scour', 'Pavement scoured by water', 'Urgent', 'Active', 'm2', NULL, NULL, NULL, 'S', -7660773, -1, 12, 1, 0, 0, 1, 0, 2),
 ('d0000000-0000-4000-8000-000000000003', 'Demo Shire', 'Drainage', 'Blocked Culvert', 'Culvert blocked by debris', 'Urgent', 'Active', 'each', NULL, NULL, NULL, 'C', -7660773, -1, 12, 1, 0, 0, 1, 0, 3);

INSERT INTO EventDamageTypes (ID, SiteName, EventID, AssetType, DamageType, Description, ResponseType, Status, UnitofMeasure, SecondUnitofMeasure, ThirdUnitofMeasure, Quantity, SymbolText, SymbolFontColor, SymbolFontBackColor, SymbolFontSize, SymbolFontBold, SymbolFontItalic, SymbolFontShadow, SymbolFontOpaque, SymbolFontHalo, Sequence) VALUES
 ('d1000000-0000-4000-8000-000000000001', 'Demo Shire', '5c9e1f20-1a2b-4c3d-8e4f-000000000001', 'Sealed Road', 'Pothole', 'Pothole in the seal', 'Routine', 'Active', 'm2', 'Length m', 'Width m', '[Second Quantity] * [Third Quantity]', 'P', -7660773, -1, 12, 1, 0, 0, 1, 0, 1),
 ('d1000000-0000-4000-8000-000000000002', 'Demo Shire', '5c9e1f20-1a2b-4c3d-8e4f-000000000001', 'Unsealed Road', 'Scour', 'Pavement scoured by water', 'Urgent', 'Active', 'm2', NULL, NULL, NULL, 'S', -7660773, -1, 12, 1, 0, 0, 1, 0, 2),
 ('d1000000-0000-4000-8000-000000000003', 'Demo Shire', '5c9e1f20-1a2b-4c3d-8e4f-000000000001', 'Drainage', 'Blocked Culvert', 'Culvert blocked by debris', 'Urgent', 'Active', 'each', NULL, NULL, NULL, 'C', -7660773, -1, 12, 1, 0, 0, 1, 0, 3);

INSERT INTO DamageCauses (ID, Cause) VALUES
 ('c0000000-0000-4000-8000-000000000001', 'Flood water'),
 ('c0000000-0000-4000-8000-000000000002', 'Heavy rain'),
 ('c0000000-0000-4000-8000-000000000003', 'Landslip');

INSERT INTO DamageStatus (ID, Status, Description, Sequence) VALUES
 ('c1000000-0000-4000-8000-000000000001', 'Reported', 'Reported, not yet assessed', '1'),
 ('c1000000-0000-4000-8000-000000000002', 'Assessed', 'Assessed and costed', '2'),
 ('c1000000-0000-4000-8000-000000000003', 'Completed', 'Restored', '3');

INSERT INTO Priority (ID, SiteName, Priority, Description) VALUES
 ('c2000000-0000-4000-8000-000000000001', 'Demo Shire', 'High', 'Make safe within 24 hours'),
 ('c2000000-0000-4000-8000-000000000002', 'Demo Shire', 'Low', 'Restore in the program');

INSERT INTO ResponseTypes (ID, ResponseType, Description) VALUES
 ('c3000000-0000-4000-8000-000000000001', 'Urgent', 'Immediate response'),
 ('c3000000-0000-4000-8000-000000000002', 'Routine', 'Planned response');

INSERT INTO TreatmentTypes (ID, SiteName, TreatmentType, Description, Rate, UnitofMeasure) VALUES
 ('70000000-0000-4000-8000-000000000001', 'Demo Shire', 'Patch', 'Asphalt patch', 85.0, 'm2'),
 ('70000000-0000-4000-8000-000000000002', 'Demo Shire', 'Regravel', 'Regravel and compact', 22.5, 'm2'),
 ('70000000-0000-4000-8000-000000000003', 'Demo Shire', 'Clear Culvert', 'Remove debris from culvert', 350.0, 'each');

INSERT INTO EventTreatmentTypes (ID, SiteName, EventID, TreatmentType, Description, Rate, UnitofMeasure) VALUES
 ('71000000-0000-4000-8000-000000000001', 'Demo Shire', '5c9e1f20-1a2b-4c3d-8e4f-000000000001', 'Patch', 'Asphalt patch', 85.0, 'm2'),
 ('71000000-0000-4000-8000-000000000002', 'Demo Shire', '5c9e1f20-1a2b-4c3d-8e4f-000000000001', 'Regravel', 'Regravel and compact', 22.5, 'm2'),
 ('71000000-0000-4000-8000-000000000003', 'Demo Shire', '5c9e1f20-1a2b-4c3d-8e4f-000000000001', 'Clear Culvert', 'Remove debris from culvert', 350.0, 'each');

INSERT INTO Resources (ID, SiteName, Resource, ResourceType, Description, Rate, UnitofMeasure, InternalorContract) VALUES
 ('60000000-0000-4000-8000-000000000001', 'Demo Shire', 'Grader', 'Plant', 'Motor grader with operator', 180.0, 'hour', 'Internal'),
 ('60000000-0000-4000-8000-000000000002', 'Demo Shire', 'Labourer', 'Labour', 'General labourer', 65.0, 'hour', 'Internal'),
 ('60000000-0000-4000-8000-000000000003', 'Demo Shire', 'Gravel', 'Material', 'Road base gravel', 48.0, 't', 'Contract');

INSERT INTO EventResources (ID, SiteName, EventID, Resource, ResourceType, Description, Rate, UnitofMeasure) VALUES
 ('61000000-0000-4000-8000-000000000001', 'Demo Shire', '5c9e1f20-1a2b-4c3d-8e4f-000000000001', 'Grader', 'Plant', 'Motor grader with operator', 180.0, 'hour'),
 ('61000000-0000-4000-8000-000000000002', 'Demo Shire', '5c9e1f20-1a2b-4c3d-8e4f-000000000001', 'Labourer', 'Labour', 'General labourer', 65.0, 'hour'),
 ('61000000-0000-4000-8000-000000000003', 'Demo Shire', '5c9e1f20-1a2b-4c3d-8e4f-000000000001', 'Gravel', 'Material', 'Road base gravel', 48.0, 't');

INSERT INTO WorkTeams (ID, SiteName, WorkTeam, Description) VALUES
 ('40000000-0000-4000-8000-000000000001', 'Demo Shire', 'North Crew', 'Northern district maintenance crew'),
 ('40000000-0000-4000-8000-000000000002', 'Demo Shire', 'South Crew', 'Southern district maintenance crew');

INSERT INTO RestorationWorkTypes (ID, SiteName, RestorationWorkType, Description) VALUES
 ('41000000-0000-4000-8000-000000000001', 'Demo Shire', 'Pavement Repair', 'Repair of the pavement'),
 ('41000000-0000-4000-8000-000000000002', 'Demo Shire', 'Drainage Repair', 'Repair of drainage');

INSERT INTO EmergentWorkTypes (ID, SiteName, EmergentWorkType, Description, SymbolText, SymbolFontColor, SymbolFontBackColor, SymbolFontSize, SymbolFontBold, SymbolFontItalic, SymbolFontShadow, SymbolFontOpaque, SymbolFontHalo) VALUES
 ('42000000-0000-4000-8000-000000000001', 'Demo Shire', 'Signage', 'Warning signs placed', 'W', -16777216, -256, 12, 1, 0, 0, 1, 0),
 ('42000000-0000-4000-8000-000000000002', 'Demo Shire', 'Road Closure', 'Road closed to traffic', 'X', -1, -65536, 12, 1, 0, 0, 1, 0);

INSERT INTO EventEmergentWorkTypes (ID, SiteName, EventID, EmergentWorkType, Description) VALUES
 ('43000000-0000-4000-8000-000000000001', 'Demo Shire', '5c9e1f20-1a2b-4c3d-8e4f-000000000001', 'Signage', 'Warning signs placed'),
 ('43000000-0000-4000-8000-000000000002', 'Demo Shire', '5c9e1f20-1a2b-4c3d-8e4f-000000000001', 'Road Closure', 'Road closed to traffic');

INSERT INTO EventSubmissions (ID, SiteName, EventID, Submission, Description) VALUES
 ('30000000-0000-4000-8000-000000000001', 'Demo Shire', '5c9e1f20-1a2b-4c3d-8e4f-000000000001', 'SUB01', 'First submission');

INSERT INTO EventFinanceNumbers (ID, SiteName, EventID, FinanceNumber, Description) VALUES
 ('f0000000-0000-4000-8000-000000000001', 'Demo Shire', '5c9e1f20-1a2b-4c3d-8e4f-000000000001', 'FN-2024-01', 'Flood restoration account');

INSERT INTO ImageStage (ID, Stage, Description, Sequence) VALUES
 ('20000000-0000-4000-8000-000000000001', 'Before', 'Before works', 1),
 ('20000000-0000-4000-8000-000000000002', 'During', 'During works', 2),
 ('20000000-0000-4000-8000-000000000003', 'After', 'After works', 3);

INSERT INTO PrimaryLocations (ID, SiteName, PrimaryLocation, PrimaryLocationType, Description) VALUES
 ('10000000-0000-4000-8000-000000000001', 'Demo Shire', 'Demo Road', 'Road', 'Demo Road, rural collector');

INSERT INTO Locations (ID, SiteName, PrimaryLocation, PrimaryLocationDescription, Location, Description, LocationCategory, Length, Width, Sequence) VALUES
 ('11000000-0000-4000-8000-000000000001', 'Demo Shire', 'Demo Road', 'Demo Road, rural collector', 'Demo Road 0-2.5 km', 'Sealed section', 'Rural', 2500.0, 7.0, 1),
 ('11000000-0000-4000-8000-000000000002', 'Demo Shire', 'Demo Road', 'Demo Road, rural collector', 'Demo Road 2.5-4.9 km', 'Gravel section', 'Rural', 2400.0, 6.0, 2);

INSERT INTO Damages (ID, SiteName, EventID, EventName, EventNumber, EventType, DamageNumber, AssetType, DamageType, DamageDetails, Cause, Status, Priority, ResponseType, UOM1, SecondUnitofMeasure, ThirdUnitofMeasure, Quantity1, Quantity2, Quantity3, Rate, EstimatedRestorationCost, Latitude, Longitude, PrimaryLocation, Location, ChainageFrom, RaisedBy, DateRaised, CreatedBy, CreatedOn) VALUES
 ('9d000000-0000-4000-8000-000000000001', 'Demo Shire', '5c9e1f20-1a2b-4c3d-8e4f-000000000001', 'March Floods', 'EV0001', 'Flood', 'DM00001', 'Sealed Road', 'Pothole', 'Two potholes in the wheel path', 'Flood water', 'Reported', 'High', 'Routine', 'm2', 'Length m', 'Width m', 3.0, 2.0, 1.5, 85.0, 255.0, -27.4705, 152.9955, 'Demo Road', 'Demo Road 0-2.5 km', 500.0, 'demo', '2024-03-04 10:30:00', 'demo', '2024-03-04 10:30:00'),
 ('9d000000-0000-4000-8000-000000000002', 'Demo Shire', '5c9e1f20-1a2b-4c3d-8e4f-000000000001', 'March Floods', 'EV0001', 'Flood', 'DM00002', 'Unsealed Road', 'Scour', 'Scour across the gravel', 'Heavy rain', 'Assessed', 'Low', 'Urgent', 'm2', NULL, NULL, 20.0, NULL, NULL, 22.5, 450.0, -27.4570, 152.9975, 'Demo Road', 'Demo Road 2.5-4.9 km', 3000.0, 'demo', '2024-03-06 14:00:00', 'demo', '2024-03-06 14:00:00'),
 ('9d000000-0000-4000-8000-000000000003', 'Demo Shire', '5c9e1f20-1a2b-4c3d-8e4f-000000000001', 'March Floods', 'EV0001', 'Flood', 'DM00003', 'Drainage', 'Blocked Culvert', 'Culvert full of debris', 'Flood water', 'Completed', 'High', 'Urgent', 'each', NULL, NULL, 1.0, NULL, NULL, 350.0, 350.0, -27.4660, 152.9980, 'Demo Road', 'Demo Road 0-2.5 km', 1000.0, 'demo', '2024-03-05 08:15:00', 'demo', '2024-03-05 08:15:00'),
 ('9d000000-0000-4000-8000-000000000004', 'Demo Shire', '5c9e1f20-1a2b-4c3d-8e4f-000000000001', 'March Floods', 'EV0001', 'Flood', 'DM00004', 'Sealed Road', 'Pothole', 'New pothole at the causeway', 'Heavy rain', 'Reported', 'High', 'Routine', 'm2', 'Length m', 'Width m', 1.0, 1.0, 1.0, 85.0, 85.0, -27.4480, 152.9915, 'Demo Road', 'Demo Road 2.5-4.9 km', 3000.0, 'demo', datetime('now', 'localtime'), 'demo', datetime('now', 'localtime'));

UPDATE Damages SET CompletionDate = '2024-03-20 16:00:00' WHERE DamageNumber = 'DM00003';

INSERT INTO EmergentWorks (ID, SiteName, EventID, EventName, EventNumber, EventType, EmergentWorkNumber, EmergentWorkType, EmergentWorkDetails, Completed, StartDate, EndDate, WorkTeam, Latitude, Longitude, PrimaryLocation, Location, ChainageFrom, RaisedBy, CreatedBy, CreatedOn) VALUES
 ('9e000000-0000-4000-8000-000000000001', 'Demo Shire', '5c9e1f20-1a2b-4c3d-8e4f-000000000001', 'March Floods', 'EV0001', 'Flood', 'EW00001', 'Signage', 'Signs at both ends of the scour', 0, '2024-03-03 07:00:00', NULL, 'North Crew', -27.4570, 152.9975, 'Demo Road', 'Demo Road 2.5-4.9 km', 3000.0, 'demo', 'demo', '2024-03-03 07:00:00'),
 ('9e000000-0000-4000-8000-000000000002', 'Demo Shire', '5c9e1f20-1a2b-4c3d-8e4f-000000000001', 'March Floods', 'EV0001', 'Flood', 'EW00002', 'Road Closure', 'Road closed at the floodway', NULL, '2024-03-02 18:00:00', NULL, 'South Crew', -27.4615, 152.9978, 'Demo Road', 'Demo Road 0-2.5 km', 1500.0, 'demo', 'demo', '2024-03-02 18:00:00'),
 ('9e000000-0000-4000-8000-000000000003', 'Demo Shire', '5c9e1f20-1a2b-4c3d-8e4f-000000000001', 'March Floods', 'EV0001', 'Flood', 'EW00003', 'Signage', 'Signs at the pothole, removed', 1, '2024-03-04 11:00:00', '2024-03-08 15:00:00', 'North Crew', -27.4705, 152.9955, 'Demo Road', 'Demo Road 0-2.5 km', 500.0, 'demo', 'demo', '2024-03-04 11:00:00');

INSERT INTO RestorationWorks (ID, SiteName, EventID, EventName, EventNumber, RestorationWorkNumber, RestorationWorkType, RestorationWorkDetails, DamageID, DamageNumber, DamageType, Completed, StartDate, EndDate, WorkTeam, Latitude, Longitude, PrimaryLocation, Location, ChainageFrom, RaisedBy, CreatedBy, CreatedOn) VALUES
 ('9f000000-0000-4000-8000-000000000001', 'Demo Shire', '5c9e1f20-1a2b-4c3d-8e4f-000000000001', 'March Floods', 'EV0001', 'RW00001', 'Pavement Repair', 'Patch the potholes', '9d000000-0000-4000-8000-000000000001', 'DM00001', 'Pothole', 0, '2024-03-11 07:00:00', NULL, 'North Crew', -27.4705, 152.9955, 'Demo Road', 'Demo Road 0-2.5 km', 500.0, 'demo', 'demo', '2024-03-10 09:00:00'),
 ('9f000000-0000-4000-8000-000000000002', 'Demo Shire', '5c9e1f20-1a2b-4c3d-8e4f-000000000001', 'March Floods', 'EV0001', 'RW00002', 'Pavement Repair', 'Regravel the scour', '9d000000-0000-4000-8000-000000000002', 'DM00002', 'Scour', NULL, '2024-03-12 07:00:00', NULL, 'South Crew', -27.4570, 152.9975, 'Demo Road', 'Demo Road 2.5-4.9 km', 3000.0, 'demo', 'demo', '2024-03-10 09:30:00'),
 ('9f000000-0000-4000-8000-000000000003', 'Demo Shire', '5c9e1f20-1a2b-4c3d-8e4f-000000000001', 'March Floods', 'EV0001', 'RW00003', 'Drainage Repair', 'Clear the culvert', '9d000000-0000-4000-8000-000000000003', 'DM00003', 'Blocked Culvert', 1, '2024-03-18 07:00:00', '2024-03-20 16:00:00', 'North Crew', -27.4660, 152.9980, 'Demo Road', 'Demo Road 0-2.5 km', 1000.0, 'demo', 'demo', '2024-03-10 10:00:00');

INSERT INTO AssetImages (ID, SiteName, Latitude, Longitude, PrimaryLocation, Location, ChainageFrom, PrimaryLocationDescription, LocationCategory, CreatedBy, CreatedOn) VALUES
 ('9a000000-0000-4000-8000-000000000001', 'Demo Shire', -27.4750, 152.9900, 'Demo Road', 'Demo Road 0-2.5 km', 0.0, 'Demo Road, rural collector', 'Rural', 'demo', '2024-01-20 10:00:00'),
 ('9a000000-0000-4000-8000-000000000002', 'Demo Shire', -27.4525, 152.9985, 'Demo Road', 'Demo Road 2.5-4.9 km', 2500.0, 'Demo Road, rural collector', 'Rural', 'demo', '2024-01-20 10:40:00');

INSERT INTO Settings (rowguid, SettingName, SettingValue, UserName, SiteName) VALUES
 ('e0000000-0000-4000-8000-000000000001', 'Lat Lng Mandatory', 'False', 'GLOBAL', 'Demo Shire');

INSERT INTO UserSettings (ID, SettingName, SiteName, UserName, SettingValue) VALUES
 ('e1000000-0000-4000-8000-000000000001', 'Mobile.Disable.Edit.For.Status.In.[Damages]', 'Demo Shire', 'GLOBAL', 'Completed');

-- 50 chainage points along Demo Road, 100 m apart
WITH RECURSIVE n(i) AS (SELECT 0 UNION ALL SELECT i + 1 FROM n WHERE i < 49)
INSERT INTO Chainage (ID, Latitude, Longitude, Chainage, Street, PrimaryLocation, Location, LocationCategory, CarriagewayNumber, SiteName, ChainageIndex, DisplayIndex)
SELECT printf('0c000000-0000-4000-8000-%012d', i), -27.4750 + i * 0.0009, 152.9900 + i * 0.00005, i * 100.0, 'Demo Road', 'Demo Road',
 CASE WHEN i < 25 THEN 'Demo Road 0-2.5 km' ELSE 'Demo Road 2.5-4.9 km' END, 'Rural', '1', 'Demo Shire', i + 1, i % 100 + 1
FROM n;

-- Training Shire

INSERT INTO Events (ID, EventName, EventNumber, Status, EventType, EventDescription, SiteName, State, EventDate, UseResourcesforDamages, UseTreatmentTypesforDamages, Locked, LockDamages, LockEmergentWorks, LockRestorationWorks, Archived, Deleted, CreatedBy, CreatedOn) VALUES
 ('5c9e1f20-1a2b-4c3d-8e4f-000000000002', 'Training Storm', 'EV0001', 'Open', 'Storm', 'A storm for training', 'Training Shire', 'QLD', '2024-02-01 00:00:00', 1, 1, 0, 0, 0, 0, 0, 0, 'demo', '2024-02-01 09:00:00');

INSERT INTO EventDamageTypes (ID, SiteName, EventID, AssetType, DamageType, Description, UnitofMeasure, SymbolText, Sequence) VALUES
 ('d1000000-0000-4000-8000-000000000011', 'Training Shire', '5c9e1f20-1a2b-4c3d-8e4f-000000000002', 'Sealed Road', 'Pothole', 'Pothole in the seal', 'm2', 'P', 1);

INSERT INTO WorkTeams (ID, SiteName, WorkTeam, Description) VALUES
 ('40000000-0000-4000-8000-000000000011', 'Training Shire', 'Trainees', 'Training crew');

WITH RECURSIVE n(i) AS (SELECT 0 UNION ALL SELECT i + 1 FROM n WHERE i < 19)
INSERT INTO Chainage (ID, Latitude, Longitude, Chainage, Street, PrimaryLocation, SiteName, ChainageIndex, DisplayIndex)
SELECT printf('0c000000-0000-4000-8001-%012d', i), -26.9000 + i * 0.0009, 152.5000, i * 100.0, 'Training Lane', 'Training Lane', 'Training Shire', i + 1, i % 100 + 1
FROM n;


-- Demo Shire: two photos of damage DM00001, which a device fetches with GetImage

INSERT INTO Images (ImageID, ParentID, Caption, Stage, Image, SiteName, CreatedBy, CreatedOn) VALUES
 ('1a000000-0000-4000-8000-000000000001', '9d000000-0000-4000-8000-000000000001', 'Pothole, north', 'Before', '/9j/4AAQSkZJRgABAgAAAQABAAD/2wBDAAgGBgcGBQgHBwcJCQgKDBQNDAsLDBkSEw8UHRofHh0aHBwgJC4nICIsIxwcKDcpLDAxNDQ0Hyc5PTgyPC4zNDL/2wBDAQkJCQwLDBgNDRgyIRwhMjIyMjIyMjIyMjIyMjIyMjIyMjIyMjIyMjIyMjIyMjIyMjIyMjIyMjIyMjIyMjIyMjL/wAARCAAMABADASIAAhEBAxEB/8QAHwAAAQUBAQEBAQEAAAAAAAAAAAECAwQFBgcICQoL/8QAtRAAAgEDAwIEAwUFBAQAAAF9AQIDAAQRBRIhMUEGE1FhByJxFDKBkaEII0KxwRVS0fAkM2JyggkKFhcYGRolJicoKSo0NTY3ODk6Q0RFRkdISUpTVFVWV1hZWmNkZWZnaGlqc3R1dnd4eXqDhIWGh4iJipKTlJWWl5iZmqKjpKWmp6ipqrKztLW2t7i5usLDxMXGx8jJytLT1NXW19jZ2uHi4+Tl5ufo6erx8vP09fb3+Pn6/8QAHwEAAwEBAQEBAQEBAQAAAAAAAAECAwQFBgcICQoL/8QAtREAAgECBAQDBAcFBAQAAQJ3AAECAxEEBSExBhJBUQdhcRMiMoEIFEKRobHBCSMzUvAVYnLRChYkNOEl8RcYGRomJygpKjU2Nzg5OkNERUZHSElKU1RVVldYWVpjZGVmZ2hpanN0dXZ3eHl6goOEhYaHiImKkpOUlZaXmJmaoqOkpaanqKmqsrO0tba3uLm6wsPExcbHyMnK0tPU1dbX2Nna4uPk5ebn6Onq8vP09fb3+Pn6/9oADAMBAAIRAxEAPwDnKKKK8o8I/9k=', 'Demo Shire', 'demo', '2024-03-04 10:35:00'),
 ('1a000000-0000-4000-8000-000000000002', '9d000000-0000-4000-8000-000000000001', 'Pothole, south', 'Before', '/9j/4AAQSkZJRgABAgAAAQABAAD/2wBDAAgGBgcGBQgHBwcJCQgKDBQNDAsLDBkSEw8UHRofHh0aHBwgJC4nICIsIxwcKDcpLDAxNDQ0Hyc5PTgyPC4zNDL/2wBDAQkJCQwLDBgNDRgyIRwhMjIyMjIyMjIyMjIyMjIyMjIyMjIyMjIyMjIyMjIyMjIyMjIyMjIyMjIyMjIyMjIyMjL/wAARCAAMABADASIAAhEBAxEB/8QAHwAAAQUBAQEBAQEAAAAAAAAAAAECAwQFBgcICQoL/8QAtRAAAgEDAwIEAwUFBAQAAAF9AQIDAAQRBRIhMUEGE1FhByJxFDKBkaEII0KxwRVS0fAkM2JyggkKFhcYGRolJicoKSo0NTY3ODk6Q0RFRkdISUpTVFVWV1hZWmNkZWZnaGlqc3R1dnd4eXqDhIWGh4iJipKTlJWWl5iZmqKjpKWmp6ipqrKztLW2t7i5usLDxMXGx8jJytLT1NXW19jZ2uHi4+Tl5ufo6erx8vP09fb3+Pn6/8QAHwEAAwEBAQEBAQEBAQAAAAAAAAECAwQFBgcICQoL/8QAtREAAgECBAQDBAcFBAQAAQJ3AAECAxEEBSExBhJBUQdhcRMiMoEIFEKRobHBCSMzUvAVYnLRChYkNOEl8RcYGRomJygpKjU2Nzg5OkNERUZHSElKU1RVVldYWVpjZGVmZ2hpanN0dXZ3eHl6goOEhYaHiImKkpOUlZaXmJmaoqOkpaanqKmqsrO0tba3uLm6wsPExcbHyMnK0tPU1dbX2Nna4uPk5ebn6Onq8vP09fb3+Pn6/9oADAMBAAIRAxEAPwCeiiivzs/Qj//Z', 'Demo Shire', 'demo', '2024-03-04 10:36:00');
