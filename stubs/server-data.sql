-- Seed data of the server stand-in (stubs/src/com/jalrolix/stubserver): run once, after the
-- app's schema (src/main/assets/schema.sql), when the server's database is first made.
-- Users (password in brackets): nvbh01 [Sales123] sales person, gsnpp01 [Super123] supervisor,
-- tbhv01 [Region123] regional head, locked01 [Locked123] a locked user.

-- ---------------------------------------------------------------- the server's own tables
CREATE TABLE SRV_CONFIG (KEY_NAME TEXT PRIMARY KEY, VALUE TEXT);
CREATE TABLE SRV_USER (
    USER_NAME TEXT PRIMARY KEY,
    PASSWORD_HASH TEXT,          -- hex SHA-256 of password + HASH_STR
    HASH_STR TEXT,
    DISPLAY_NAME TEXT,
    STATUS INTEGER DEFAULT 1,    -- 0 = locked
    FAILED_COUNT INTEGER DEFAULT 0,
    MUST_CHANGE_PASSWORD INTEGER DEFAULT 0,
    PASSWORD_EXPIRE_DATE TEXT
);
CREATE TABLE SRV_USER_ROLE (USER_NAME TEXT, ROLE_ID INTEGER, ROLE_NAME TEXT, STAFF_ID INTEGER,
    CHANNEL_OBJECT_TYPE INTEGER);
CREATE TABLE SRV_ROLE_SHOP (USER_NAME TEXT, ROLE_ID INTEGER, SHOP_ID TEXT);
CREATE TABLE SRV_CHANGE_LOG (LOG_ID INTEGER PRIMARY KEY AUTOINCREMENT, SHOP_ID TEXT, SOURCE_IMEI TEXT,
    SOURCE_LOG_ID TEXT, STATEMENT TEXT, CREATE_DATE TEXT);
CREATE TABLE SRV_RECEIVED_LOG (LOG_ID TEXT PRIMARY KEY, SERVICE TEXT, USER_NAME TEXT, RECEIVED_DATE TEXT);
CREATE TABLE SRV_MEDIA (MEDIA_ID INTEGER PRIMARY KEY AUTOINCREMENT, LOG_ID TEXT, STAFF_ID TEXT,
    OBJECT_ID TEXT, OBJECT_TYPE TEXT, FILE_NAME TEXT, URL TEXT, FILE_SIZE INTEGER, LAT TEXT, LNG TEXT,
    CREATE_DATE TEXT, DATA TEXT);

INSERT INTO SRV_CONFIG VALUES ('DB_VERSION', '1.0.0');
INSERT INTO SRV_CONFIG VALUES ('DB_SQL_UPDATES', '');
INSERT INTO SRV_CONFIG VALUES ('LOGIN_CONFIG', '0');
INSERT INTO SRV_CONFIG VALUES ('APP_VERSION', '');       -- newest app version (empty: no update offered)
INSERT INTO SRV_CONFIG VALUES ('APP_FORCE_UPDATE', '0');
INSERT INTO SRV_CONFIG VALUES ('APP_URL', '');

INSERT INTO SRV_USER (USER_NAME, PASSWORD_HASH, HASH_STR, DISPLAY_NAME, STATUS) VALUES
 ('nvbh01', '1cd76d7b06dfe1688d27f26c9da68dcf64867740cf263e8cab77a6f88257ef1b', 'a1f3c9e2b7d4', 'Nguyen Van An', 1),
 ('gsnpp01', '94514f239a7fa5d33e736ae4410518bdb46b8fb0d91856b4027765f1f8ab832f', 'b2e4d6f8a0c1', 'Tran Thi Binh', 1),
 ('tbhv01', '8a2d93a18c8a9874a8890d9cd44ccc0245f4d954f8fd60f76424bcaa26d2e725', 'c3d5e7f9b1a2', 'Le Van Cuong', 1),
 ('locked01', '0f03198ca89d2c227021e25cc4a46a95a05360fcbae66d5440e724919783d7d7', 'd4e6f8a0c2b3', 'Pham Thi Dung', 0);

-- channel object type: 1 sales person, 2 supervisor, 3 regional head
INSERT INTO SRV_USER_ROLE VALUES ('nvbh01', 1, 'Sales person', 101, 1);
INSERT INTO SRV_USER_ROLE VALUES ('gsnpp01', 2, 'Supervisor', 201, 2);
INSERT INTO SRV_USER_ROLE VALUES ('tbhv01', 3, 'Regional head', 301, 3);
INSERT INTO SRV_USER_ROLE VALUES ('locked01', 1, 'Sales person', 102, 1);
INSERT INTO SRV_ROLE_SHOP VALUES ('nvbh01', 1, '10');
INSERT INTO SRV_ROLE_SHOP VALUES ('gsnpp01', 2, '10');
INSERT INTO SRV_ROLE_SHOP VALUES ('gsnpp01', 2, '11');
INSERT INTO SRV_ROLE_SHOP VALUES ('tbhv01', 3, '10');
INSERT INTO SRV_ROLE_SHOP VALUES ('tbhv01', 3, '11');
INSERT INTO SRV_ROLE_SHOP VALUES ('locked01', 1, '11');

-- ---------------------------------------------------------------- the app's tables
INSERT INTO SHOP (SHOP_ID, SHOP_CODE, SHOP_NAME, NAME_TEXT, PARENT_SHOP_ID, SHOP_TYPE, SHOP_TYPE_ID, STREET, PROVINCE,
    DISTRICT, PHONE, LAT, LNG, STATUS) VALUES
 ('1', 'RG01', 'North region', 'north region', NULL, 1, 1, '1 Main Street', 'Ha Noi', 'Ba Dinh', '024000001', 21.0300, 105.8400, 1),
 ('10', 'NPP10', 'Distributor Hoan Kiem', 'distributor hoan kiem', '1', 3, 3, '10 Trang Tien', 'Ha Noi', 'Hoan Kiem', '024000010', 21.0245, 105.8535, 1),
 ('11', 'NPP11', 'Distributor Cau Giay', 'distributor cau giay', '1', 3, 3, '25 Xuan Thuy', 'Ha Noi', 'Cau Giay', '024000011', 21.0362, 105.7906, 1);
-- shop types: specific type 1 is the distributor, the level the supervisor's and regional head's
-- shop filters list
INSERT INTO SHOP_TYPE (SHOP_TYPE_ID, SPECIFIC_TYPE, STATUS) VALUES (1, 3, 1), (3, 1, 1);

INSERT INTO STAFF (STAFF_ID, STAFF_CODE, STAFF_NAME, NAME_TEXT, SHOP_ID, STAFF_TYPE_ID, SALE_TYPE_CODE, STATUS) VALUES
 (101, 'NV101', 'Nguyen Van An', 'nguyen van an', 10, 1, 'PRESALE', 1),
 (102, 'NV102', 'Pham Thi Dung', 'pham thi dung', 11, 1, 'PRESALE', 1),
 (103, 'NV103', 'Hoang Van Em', 'hoang van em', 11, 1, 'VANSALE', 1),
 (201, 'GS201', 'Tran Thi Binh', 'tran thi binh', 10, 2, '', 1),
 (301, 'TB301', 'Le Van Cuong', 'le van cuong', 1, 3, '', 1);
INSERT INTO STAFF_TYPE (STAFF_TYPE_ID, SPECIFIC_TYPE, STATUS) VALUES (1, 1, 1), (2, 2, 1), (3, 3, 1);
INSERT INTO PARENT_STAFF_MAP (PARENT_STAFF_ID, STAFF_ID, STATUS) VALUES (201, 101, 1), (201, 102, 1), (201, 103, 1),
 (301, 201, 1);
-- the app's user id is the staff id it works as; each role holds the full privilege, so every
-- menu entry and field shows
INSERT INTO ROLE (ROLE_ID, APP_ID, STATUS) VALUES (1, 1, 1), (2, 1, 1), (3, 1, 1);
INSERT INTO MAP_USER_STAFF (USER_ID, STAFF_ID, SPECIFIC_TYPE) VALUES (101, 101, 1), (201, 201, 2), (301, 301, 3),
 (102, 102, 1);
-- the sales people each manager's reports cover (specific type 1): the supervisor's staff and,
-- for the regional head, the staff of the region's distributors
INSERT INTO MAP_USER_STAFF (USER_ID, STAFF_ID, SPECIFIC_TYPE) VALUES (201, 101, 1), (201, 102, 1), (201, 103, 1),
 (301, 101, 1), (301, 102, 1), (301, 103, 1), (301, 201, 2);
INSERT INTO ROLE_USER (ROLE_USER_ID, ROLE_ID, USER_ID, STATUS) VALUES (1, 1, 101, 1), (2, 2, 201, 1), (3, 3, 301, 1),
 (4, 1, 102, 1);
INSERT INTO PERMISSION (PERMISSION_ID, APP_ID, PERMISSION_CODE, PERMISSION_NAME, PERMISSION_TYPE, IS_FULL_PRIVILEGE,
    STATUS) VALUES (1, 1, 'FULL', 'Full privilege', 1, 1, 1);
INSERT INTO ROLE_PERMISSION_MAP (ROLE_ID, PERMISSION_ID, APP_ID, STATUS) VALUES (1, 1, 1, 1), (2, 1, 1, 1), (3, 1, 1, 1);

INSERT INTO CHANNEL_TYPE (CHANNEL_TYPE_ID, OBJECT_TYPE, TYPE, STATUS) VALUES (1, 3, '3', 1), (2, 3, '3', 1);

INSERT INTO CUSTOMER (CUSTOMER_ID, CUSTOMER_CODE, SHORT_CODE, CUSTOMER_NAME, NAME_TEXT, CONTACT_NAME, ADDRESS, HOUSENUMBER,
    STREET, PHONE, MOBIPHONE, LAT, LNG, SHOP_ID, CHANNEL_TYPE_ID, STATUS, CREATE_DATE, CREATE_USER) VALUES
 (1001, 'KH1001', '1001', 'Minh Anh Grocery', 'minh anh grocery', 'Minh Anh', '12 Hang Bac', '12', 'Hang Bac', '0241001', '0901001001', 21.0340, 105.8520, 10, 1, 1, '2026-01-05 08:00:00', 'NV101'),
 (1002, 'KH1002', '1002', 'Phuong Mini Mart', 'phuong mini mart', 'Phuong', '45 Hang Gai', '45', 'Hang Gai', '0241002', '0901001002', 21.0320, 105.8490, 10, 1, 1, '2026-01-05 08:00:00', 'NV101'),
 (1003, 'KH1003', '1003', 'Thanh Tam Store', 'thanh tam store', 'Tam', '8 Ly Thai To', '8', 'Ly Thai To', '0241003', '0901001003', 21.0280, 105.8560, 10, 2, 1, '2026-01-06 08:00:00', 'NV101'),
 (1101, 'KH1101', '1101', 'Hoa Binh Shop', 'hoa binh shop', 'Binh', '3 Tran Dang Ninh', '3', 'Tran Dang Ninh', '0241101', '0901001101', 21.0380, 105.7950, 11, 1, 1, '2026-01-07 08:00:00', 'NV102'),
 (1102, 'KH1102', '1102', 'Lan Huong Market', 'lan huong market', 'Huong', '90 Cau Giay', '90', 'Cau Giay', '0241102', '0901001102', 21.0330, 105.8010, 11, 2, 1, '2026-01-07 08:00:00', 'NV102');

INSERT INTO STAFF_CUSTOMER (STAFF_ID, CUSTOMER_ID, SHOP_ID) VALUES (101, 1001, 10), (101, 1002, 10), (101, 1003, 10),
 (102, 1101, 11), (102, 1102, 11);

INSERT INTO ROUTING (ROUTING_ID, ROUTING_CODE, ROUTING_NAME, STATUS) VALUES (501, 'T101', 'Route of NV101', 1),
 (502, 'T102', 'Route of NV102', 1);
INSERT INTO VISIT_PLAN (ROUTING_ID, STAFF_ID, SHOP_ID, FROM_DATE, TO_DATE, STATUS) VALUES
 (501, 101, 10, '2026-01-01', NULL, 1), (502, 102, 11, '2026-01-01', NULL, 1);
INSERT INTO ROUTING_CUSTOMER (ROUTING_CUSTOMER_ID, ROUTING_ID, CUSTOMER_ID, MONDAY, TUESDAY, WEDNESDAY, THURSDAY, FRIDAY,
    SATURDAY, SUNDAY, WEEK1, WEEK2, WEEK3, WEEK4, SEQ2, SEQ3, SEQ4, SEQ5, SEQ6, SEQ7, SEQ8, START_DATE, END_DATE, STATUS) VALUES
 (601, 501, 1001, 1, 1, 1, 1, 1, 1, 1, 1, 1, 1, 1, 1, 1, 1, 1, 1, 1, 1, '2026-01-01', NULL, 1),
 (602, 501, 1002, 1, 1, 1, 1, 1, 1, 1, 1, 1, 1, 1, 2, 2, 2, 2, 2, 2, 2, '2026-01-01', NULL, 1),
 (603, 501, 1003, 1, 0, 1, 0, 1, 0, 0, 1, 1, 1, 1, 3, 0, 3, 0, 3, 0, 0, '2026-01-01', NULL, 1),
 (604, 502, 1101, 1, 1, 1, 1, 1, 1, 1, 1, 1, 1, 1, 1, 1, 1, 1, 1, 1, 1, '2026-01-01', NULL, 1),
 (605, 502, 1102, 1, 1, 1, 1, 1, 1, 1, 1, 1, 1, 1, 2, 2, 2, 2, 2, 2, 2, '2026-01-01', NULL, 1);

INSERT INTO PRODUCT (PRODUCT_ID, PRODUCT_CODE, PRODUCT_NAME, NAME_TEXT, CAT_ID, SUB_CAT_ID, CONVFACT, UOM1, GROSS_WEIGHT,
    ORDER_INDEX, STATUS) VALUES
 (2001, 'SP2001', 'Fresh milk 180ml', 'fresh milk 180ml', 1, 11, 48, 'Box', 0.19, 1, 1),
 (2002, 'SP2002', 'Fresh milk 1L', 'fresh milk 1l', 1, 11, 12, 'Box', 1.05, 2, 1),
 (2003, 'SP2003', 'Yoghurt 100g', 'yoghurt 100g', 2, 21, 48, 'Cup', 0.11, 3, 1),
 (2004, 'SP2004', 'Condensed milk 380g', 'condensed milk 380g', 3, 31, 48, 'Can', 0.40, 4, 1),
 (2005, 'SP2005', 'Soy milk 200ml', 'soy milk 200ml', 4, 41, 36, 'Box', 0.21, 5, 1);
INSERT INTO PRODUCT_INFO (PRODUCT_INFO_ID, PRODUCT_INFO_CODE, PRODUCT_INFO_NAME, TYPE, STATUS) VALUES
 (1, 'MILK', 'Liquid milk', '1', 1), (2, 'YOG', 'Yoghurt', '1', 1), (3, 'COND', 'Condensed milk', '1', 1),
 (4, 'SOY', 'Soy milk', '1', 1), (11, 'FM', 'Fresh milk', '2', 1), (21, 'YO', 'Yoghurt cup', '2', 1),
 (31, 'CM', 'Condensed', '2', 1), (41, 'SM', 'Soy', '2', 1);

INSERT INTO PRICE (PRICE_ID, PRODUCT_ID, SHOP_ID, PRICE, PRICE_NOT_VAT, PACKAGE_PRICE, PACKAGE_PRICE_NOT_VAT, VAT, FROM_DATE,
    TO_DATE, STATUS) VALUES
 (3001, 2001, NULL, 7000, 6364, 336000, 305455, 10, '2026-01-01', NULL, 1),
 (3002, 2002, NULL, 32000, 29091, 384000, 349091, 10, '2026-01-01', NULL, 1),
 (3003, 2003, NULL, 6000, 5455, 288000, 261818, 10, '2026-01-01', NULL, 1),
 (3004, 2004, NULL, 24000, 21818, 1152000, 1047273, 10, '2026-01-01', NULL, 1),
 (3005, 2005, NULL, 6500, 5909, 234000, 212727, 10, '2026-01-01', NULL, 1),
 (3006, 2001, 11, 7200, 6545, 345600, 314182, 10, '2026-01-01', NULL, 1);

INSERT INTO STOCK_TOTAL (STOCK_TOTAL_ID, OBJECT_ID, OBJECT_TYPE, PRODUCT_ID, SHOP_ID, WAREHOUSE_ID, QUANTITY,
    AVAILABLE_QUANTITY, APPROVED_QUANTITY, STATUS) VALUES
 (4001, 10, 1, 2001, 10, 1, 4800, 4800, 4800, 1), (4002, 10, 1, 2002, 10, 1, 1200, 1200, 1200, 1),
 (4003, 10, 1, 2003, 10, 1, 2400, 2400, 2400, 1), (4004, 10, 1, 2004, 10, 1, 960, 960, 960, 1),
 (4005, 10, 1, 2005, 10, 1, 1440, 1440, 1440, 1), (4006, 11, 1, 2001, 11, 1, 2400, 2400, 2400, 1),
 (4007, 11, 1, 2002, 11, 1, 600, 600, 600, 1), (4008, 11, 1, 2003, 11, 1, 1200, 1200, 1200, 1);

-- cycle dates carry a time: the app parses them as yyyy-MM-dd HH:mm:ss (ExceptionDayDao)
INSERT INTO CYCLE (CYCLE_ID, CYCLE_CODE, CYCLE_NAME, NUM, YEAR, BEGIN_DATE, END_DATE, STATUS) VALUES
 ('12', 'C2026-12', 'Cycle 12/2026', '12', '2026', '2026-11-30 00:00:00', '2026-12-27 00:00:00', 1),
 ('13', 'C2026-13', 'Cycle 13/2026', '13', '2026', '2026-12-28 00:00:00', '2027-01-24 00:00:00', 1),
 ('1', 'C2027-01', 'Cycle 1/2027', '1', '2027', '2027-01-25 00:00:00', '2027-02-21 00:00:00', 1);

-- the server's orders are sent ones: SYN_STATE 2, as the order list reads it (OrderProductDao)
INSERT INTO SALE_ORDER (SALE_ORDER_ID, CUSTOMER_ID, STAFF_ID, SHOP_ID, ORDER_DATE, CREATE_DATE, ORDER_TYPE, TYPE, AMOUNT,
    APPROVED, CYCLE_ID, SYN_STATE) VALUES
 (7001, 1001, 101, 10, '2026-12-07', '2026-12-07 09:15:00', 'IN', '1', 336000, 1, 12, 2),
 (7002, 1002, 101, 10, '2026-12-08', '2026-12-08 10:20:00', 'IN', '1', 768000, 1, 12, 2),
 (7003, 1001, 101, 10, '2026-12-09', '2026-12-09 14:00:00', 'CM', '0', 64000, 1, 12, 2),
 (7004, 1101, 102, 11, '2026-12-08', '2026-12-08 11:00:00', 'IN', '1', 345600, 1, 12, NULL);

INSERT INTO AP_PARAM (AP_PARAM_ID, AP_PARAM_CODE, AP_PARAM_NAME, TYPE, "VALUE", DESCRIPTION, STATUS) VALUES
 (1, 'BEGIN_TIME_ALLOW_SYN', 'Sync allowed from', 'SYS_CONFIG', '0', 'hour', 1),
 (2, 'END_TIME_ALLOW_SYN', 'Sync allowed until', 'SYS_CONFIG', '24', 'hour', 1),
 (3, 'TIME_SYNC_SERVER', 'Sync period', 'SYS_CONFIG', '300000', 'milliseconds', 1),
 (4, 'MAXDAY_APPROVE', 'Days to approve an order', 'SYS_CONFIG', '3', 'days', 1),
 (5, 'MAXDAY_RETURN', 'Days to return an order', 'SYS_CONFIG', '3', 'days', 1);

-- ---------------------------------------------------------------- dashboards (dates relative to the day the seed runs)
-- the day's and the month's figures of each sales person (the month's cycle id is year, month,
-- month: the dashboards' own form)
INSERT INTO AT_RPT_BY_STAFF_IN_DAY (RUN_DATE, STAFF_ID, SHOP_ID, AMOUNT_PLAN, AMOUNT_APPROVED, VISIT_CUSTOM_PLAN,
    VISIT_CUSTOMER_APPROVED_IN_LINE, VISIT_CUSTOMER_APPROVED_OFF_LINE, TOTAL_ORDER_APPROVED_IN_LINE,
    TOTAL_ORDER_APPROVED_OFF_LINE, TOTAL_ORDER_APPROVED_WEB, TOTAL_ORDER_ALL, AMOUNT_AVG_PLAN, AMOUNT_AVG_APPROVED,
    TOTAL_SKU) VALUES
 (date('now', 'localtime'), 101, 10, 2000000, 1104000, 3, 2, 0, 2, 0, 0, 2, 666667, 552000, 3),
 (date('now', 'localtime'), 102, 11, 1500000, 345600, 2, 1, 0, 1, 0, 0, 1, 750000, 345600, 1),
 (date('now', 'localtime'), 103, 11, 1200000, 0, 2, 0, 0, 0, 0, 0, 0, 600000, 0, 0);
INSERT INTO AT_RPT_BY_STAFF_CAT_IN_DAY (RUN_DATE, STAFF_ID, SHOP_ID, CAT_ID, AMOUNT_APPROVED, TOTAL_ORDER) VALUES
 (date('now', 'localtime'), 101, 10, 1, 720000, 2), (date('now', 'localtime'), 101, 10, 2, 384000, 1),
 (date('now', 'localtime'), 102, 11, 1, 345600, 1);
INSERT INTO AT_RPT_BY_STAFF_IN_MONTH (CYCLE_ID, STAFF_ID, SHOP_ID, AMOUNT_PLAN, AMOUNT_APPROVED, VISIT_CUSTOM_PLAN,
    VISIT_CUSTOMER_APPROVED_IN_LINE, VISIT_CUSTOMER_APPROVED_OFF_LINE, TOTAL_ORDER_APPROVED_IN_LINE,
    TOTAL_ORDER_APPROVED_OFF_LINE, TOTAL_ORDER_APPROVED_WEB, AMOUNT_AVG_PLAN, AMOUNT_AVG_APPROVED, ASO, FOCUS_ASO,
    NUM_ORDER_N_SKU_PLAN, NUM_ORDER_N_SKU_APPROVED, NUM_SKU_IN_ORDER_PLAN, NUM_SKU_IN_ORDER_APPROVED, NUM_ORDER_PLAN,
    NUM_ORDER_APPROVED, NUM_CUSTOMER_HAVE_ORDER_PLAN, NUM_CUSTOMER_HAVE_ORDER_APPROVED, TOTAL_SKU) VALUES
 (strftime('%Y%m%m', 'now', 'localtime'), 101, 10, 50000000, 21500000, 72, 40, 2, 31, 1, 0, 694444, 671875, 3, 2,
    40, 22, 120, 70, 60, 32, 3, 3, 5),
 (strftime('%Y%m%m', 'now', 'localtime'), 102, 11, 40000000, 12300000, 48, 25, 1, 18, 0, 0, 833333, 683333, 2, 1,
    30, 10, 90, 35, 45, 18, 2, 1, 3),
 (strftime('%Y%m%m', 'now', 'localtime'), 103, 11, 30000000, 8100000, 48, 20, 0, 12, 0, 0, 625000, 675000, 1, 1,
    24, 6, 72, 20, 36, 12, 2, 1, 2);
INSERT INTO AT_RPT_BY_STAFF_CAT_IN_MONTH (CYCLE_ID, STAFF_ID, SHOP_ID, CAT_ID, AMOUNT_APPROVED, TOTAL_ORDER) VALUES
 (strftime('%Y%m%m', 'now', 'localtime'), 101, 10, 1, 12000000, 20),
 (strftime('%Y%m%m', 'now', 'localtime'), 101, 10, 2, 5500000, 9),
 (strftime('%Y%m%m', 'now', 'localtime'), 101, 10, 3, 4000000, 4),
 (strftime('%Y%m%m', 'now', 'localtime'), 102, 11, 1, 9000000, 14),
 (strftime('%Y%m%m', 'now', 'localtime'), 102, 11, 4, 3300000, 6),
 (strftime('%Y%m%m', 'now', 'localtime'), 103, 11, 1, 8100000, 12);

-- a key shop programme of the region, run by the distributors, with its month's figures
INSERT INTO KS (KS_ID, KS_CODE, NAME, CUSTOMER_SALE_TYPE, FROM_DATE, TO_DATE, STATUS) VALUES
 (801, 'KS801', 'Key shop milk shelf', 1, '2026-01-01', NULL, 1);
INSERT INTO KS_SHOP_MAP (KS_ID, SHOP_ID, STATUS) VALUES (801, 10, 1), (801, 11, 1);
INSERT INTO KS_STAFF_MAP (KS_ID, STAFF_ID, STATUS) VALUES (801, 101, 1), (801, 102, 1);
INSERT INTO AT_RPT_BY_STAFF_KEY_SHOP_IN_MONTH (CYCLE_ID, SHOP_ID, STAFF_ID, PROGRAM_ID, TOTAL_CUSTOMER,
    TOTAL_CUSTOMER_REACH, TOTAL_CUSTOMER_NO_REACH, TOTAL_CUSTOMER_NOT_RECEIVED_PRODUCT, TOTAL_CUSTOMER_FS,
    TOTAL_CUSTOMER_REACH_FS, TOTAL_CUSTOMER_NO_REACH_FS, TOTAL_CUSTOMER_NOT_RECEIVED_PRODUCT_FS) VALUES
 (strftime('%Y%m%m', 'now', 'localtime'), 10, 101, 801, 3, 2, 1, 0, 3, 2, 1, 0),
 (strftime('%Y%m%m', 'now', 'localtime'), 11, 102, 801, 2, 1, 1, 1, 2, 1, 1, 1);

-- order entry (view/sale/order): the distributor's own prices, the step of the customer's price
-- search (PriceDao2.findByShop) that the sales person's shop 10 reaches
INSERT INTO PRICE (PRICE_ID, PRODUCT_ID, SHOP_ID, PRICE, PRICE_NOT_VAT, PACKAGE_PRICE, PACKAGE_PRICE_NOT_VAT, VAT, FROM_DATE,
    TO_DATE, STATUS) VALUES
 (3011, 2001, 10, 7000, 6364, 336000, 305455, 10, '2026-01-01', NULL, 1),
 (3012, 2002, 10, 32000, 29091, 384000, 349091, 10, '2026-01-01', NULL, 1),
 (3013, 2003, 10, 6000, 5455, 288000, 261818, 10, '2026-01-01', NULL, 1),
 (3014, 2004, 10, 24000, 21818, 1152000, 1047273, 10, '2026-01-01', NULL, 1),
 (3015, 2005, 10, 6500, 5909, 234000, 212727, 10, '2026-01-01', NULL, 1);

-- the sales person's general statistics (request 68): the distributors' attendance times and
-- distance (SHOP_PARAM CC...) and NV101's figures of today and of the month so far
INSERT INTO SHOP_PARAM (SHOP_PARAM_ID, SHOP_ID, CODE, NAME, TYPE, VALUE, STATUS) VALUES
 (901, 10, 'CC_START', 'Attendance from', 'CC', '07:30', 1), (902, 10, 'CC_END', 'Attendance until', 'CC', '08:30', 1),
 (903, 10, 'CC_DISTANCE', 'Attendance distance', 'CC', '300', 1), (904, 11, 'CC_START', 'Attendance from', 'CC', '07:30', 1),
 (905, 11, 'CC_END', 'Attendance until', 'CC', '08:30', 1), (906, 11, 'CC_DISTANCE', 'Attendance distance', 'CC', '300', 1);
INSERT INTO RPT_STAFF_SALE_DETAIL (ID, OBJECT_TYPE, OBJECT_ID, STAFF_ID, SHOP_ID, SALE_DATE, DAY_AMOUNT_PLAN, DAY_AMOUNT,
    DAY_AMOUNT_APPROVED, DAY_QUANTITY_PLAN, DAY_QUANTITY, DAY_QUANTITY_APPROVED, AMOUNT_PLAN, AMOUNT, AMOUNT_APPROVED,
    MONTH_QUANTITY_PLAN_PACK, MONTH_QUANTITY_PACK, MONTH_QUANTITY_APPROVED_PACK) VALUES
 (9001, 1, 101, 101, 10, datetime('now', 'localtime'), 2000000, 1104000, 1104000, 100, 60, 60, 50000000, 21500000,
    21500000, 500, 300, 280);

-- the sales person's visit steps (VISITREADS): an inventory programme of shop 10 whose products
-- the stock check counts, a display programme KH1001 takes part in (level A) with its products
-- and a shelf photo of today, and the levels of key shop programme 801
INSERT INTO INVENTORY_PROGRAM (INVENTORY_PROGRAM_ID, INVENTORY_PROGRAM_CODE, INVENTORY_PROGRAM_NAME, FROM_DATE, STATUS) VALUES
 (851, 'KT851', 'Milk stock check', '2026-01-01', 1);
INSERT INTO INVENTORY_PROGRAM_SHOP_MAP (INVENTORY_PROGRAM_ID, SHOP_ID, FROM_DATE, STATUS) VALUES (851, 10, '2026-01-01', 1);
INSERT INTO INVENTORY_PROGRAM_PRODUCT_MAP (INVENTORY_PROGRAM_ID, PRODUCT_ID, STATUS) VALUES (851, 2001, 1), (851, 2002, 1),
 (851, 2003, 1);
INSERT INTO DISPLAY_PROGRAM (DISPLAY_PROGRAM_ID, DISPLAY_PROGRAM_CODE, DISPLAY_PROGRAM_NAME, FROM_DATE, STATUS) VALUES
 (861, 'TB861', 'Milk shelf display', '2026-01-01', 1);
INSERT INTO RPT_DISPLAY_PROGRAM (RPT_DISPLAY_PROGRAM_ID, DISPLAY_PROGRAM_ID, CUSTOMER_ID, SHOP_ID, STAFF_ID,
    DISPLAY_PROGRAME_LEVEL_CODE) VALUES (1, 861, 1001, 10, 101, 'A');
INSERT INTO DISPLAY_PRODUCT_GROUP (DISPLAY_PRODUCT_GROUP_ID, DISPLAY_PROGRAM_ID, STATUS) VALUES (862, 861, 1);
INSERT INTO DISPLAY_PRODUCT_GROUP_DTL (DISPLAY_PRODUCT_GROUP_ID, PRODUCT_ID, STATUS) VALUES (862, 2001, 1), (862, 2002, 1);
INSERT INTO MEDIA_ITEM (OBJECT_ID, OBJECT_TYPE, MEDIA_TYPE, DISPLAY_PROGRAM_ID, url, SHOP_ID, STAFF_ID, STATUS, CREATE_DATE)
 VALUES (1001, 4, 0, 861, 'shelf-1001.jpg', 10, 101, 1, datetime('now', 'localtime'));
INSERT INTO KS_LEVEL (KS_LEVEL_ID, KS_ID, KS_LEVEL_CODE, NAME, AMOUNT, QUANTITY, STATUS) VALUES
 (871, 801, 'L1', 'Silver', 2000000, 10, 1), (872, 801, 'L2', 'Gold', 5000000, 5, 1);

-- the sales person's feedback types: the notes screen's type filter (request 279) and the feedback form
INSERT INTO AP_PARAM (AP_PARAM_ID, AP_PARAM_CODE, AP_PARAM_NAME, TYPE, "VALUE", DESCRIPTION, STATUS) VALUES
 (911, 'FB_DISPLAY', 'Display', 'FEEDBACK_TYPE_NVBH', '1', 'feedback type', 1),
 (912, 'FB_PRICE', 'Price', 'FEEDBACK_TYPE_NVBH', '2', 'feedback type', 1);

-- SWEEP: a problem supervisor 201 gave NV101 at KH1001 (the problem follow-up list, request 155)
-- and the supervisor's problem type its filter offers
INSERT INTO AP_PARAM (AP_PARAM_ID, AP_PARAM_CODE, AP_PARAM_NAME, TYPE, "VALUE", DESCRIPTION, STATUS) VALUES
 (913, 'FB_STOCK', 'Stock', 'FEEDBACK_TYPE_GSNPP', '3', 'feedback type', 1);
INSERT INTO FEEDBACK (FEEDBACK_ID, TYPE, CONTENT, CREATE_DATE, CREATE_USER_ID, IS_DELETED, REMIND_DATE, STATUS) VALUES
 (921, '3', 'Refill the milk shelf', datetime('now', 'localtime'), 201, 0, date('now', 'localtime'), 1);
INSERT INTO FEEDBACK_STAFF (FEEDBACK_STAFF_ID, FEEDBACK_ID, STAFF_ID, RESULT, NUM_RETURN, CREATE_USER_ID, CREATE_DATE) VALUES
 (922, 921, 101, 0, 0, 201, datetime('now', 'localtime'));
INSERT INTO FEEDBACK_STAFF_CUSTOMER (FEEDBACK_STAFF_CUSTOMER_ID, FEEDBACK_STAFF_ID, CUSTOMER_ID, STAFF_ID) VALUES
 (923, 922, 1001, 101);

-- LEFTOVERS: a problem the regional head 301 gave supervisor 201 (the regional follow-up list, request 230)
INSERT INTO FEEDBACK (FEEDBACK_ID, TYPE, CONTENT, CREATE_DATE, CREATE_USER_ID, IS_DELETED, REMIND_DATE, STATUS) VALUES
 (931, '3', 'Check the new outlets', datetime('now', 'localtime'), 301, 0, datetime('now', 'localtime', '+3 days'), 1);
INSERT INTO FEEDBACK_STAFF (FEEDBACK_STAFF_ID, FEEDBACK_ID, STAFF_ID, RESULT, NUM_RETURN, CREATE_USER_ID, CREATE_DATE) VALUES
 (932, 931, 201, 1, 0, 301, datetime('now', 'localtime'));

-- REQUEST 218 (the regional head's training history): a training day of supervisor 201 with NV101
-- at shop 10, scored, and the day's sales of two of NV101's customers on it
INSERT INTO TRAINING_PLAN (TRAINING_PLAN_ID, STATUS) VALUES (2181, 1);
INSERT INTO TRAINING_PLAN_DETAIL (TRAINING_PLAN_DETAIL_ID, TRAINING_PLAN_ID, SCORE, STATUS) VALUES (2182, 2181, 8.5, 1);
INSERT INTO RPT_STAFF_SALE_DETAIL (ID, STAFF_ID, PARENT_STAFF_ID, SHOP_ID, CUSTOMER_ID, SALE_DATE, DAY_AMOUNT_PLAN,
    DAY_AMOUNT, IS_NEW, IS_ON, IS_OR, TRAINING_PLAN_DETAIL_ID) VALUES
 (9181, 101, 201, 10, 1001, '2026-01-05 09:00:00', 500000, 420000, 0, 1, 0, 2182),
 (9182, 101, 201, 10, 1002, '2026-01-05 10:00:00', 300000, 0, 1, 0, 1, 2182);
