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
-- NV101 visits KH1001, KH1002 and KH1003 in that order on every day of the week, so the day's route list
-- holds the three whatever day it is
INSERT INTO ROUTING_CUSTOMER (ROUTING_CUSTOMER_ID, ROUTING_ID, CUSTOMER_ID, MONDAY, TUESDAY, WEDNESDAY, THURSDAY, FRIDAY,
    SATURDAY, SUNDAY, WEEK1, WEEK2, WEEK3, WEEK4, SEQ2, SEQ3, SEQ4, SEQ5, SEQ6, SEQ7, SEQ8, START_DATE, END_DATE, STATUS) VALUES
 (601, 501, 1001, 1, 1, 1, 1, 1, 1, 1, 1, 1, 1, 1, 1, 1, 1, 1, 1, 1, 1, '2026-01-01', NULL, 1),
 (602, 501, 1002, 1, 1, 1, 1, 1, 1, 1, 1, 1, 1, 1, 2, 2, 2, 2, 2, 2, 2, '2026-01-01', NULL, 1),
 (603, 501, 1003, 1, 1, 1, 1, 1, 1, 1, 1, 1, 1, 1, 3, 3, 3, 3, 3, 3, 3, '2026-01-01', NULL, 1),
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
-- cycles are 28 days long; cycle 12 is the one holding the day the server starts, as its 14th day, so that
-- yesterday and the week before are in it on any day
CREATE TEMP VIEW CYCLE_START AS SELECT date('now', 'localtime', '-13 days') AS B;
INSERT INTO CYCLE (CYCLE_ID, CYCLE_CODE, CYCLE_NAME, NUM, YEAR, BEGIN_DATE, END_DATE, STATUS)
 SELECT '12', 'C2026-12', 'Cycle 12/2026', '12', '2026', B || ' 00:00:00', date(B, '+27 days') || ' 00:00:00', 1 FROM CYCLE_START
 UNION ALL SELECT '13', 'C2026-13', 'Cycle 13/2026', '13', '2026', date(B, '+28 days') || ' 00:00:00',
    date(B, '+55 days') || ' 00:00:00', 1 FROM CYCLE_START
 UNION ALL SELECT '1', 'C2027-01', 'Cycle 1/2027', '1', '2027', date(B, '+56 days') || ' 00:00:00',
    date(B, '+83 days') || ' 00:00:00', 1 FROM CYCLE_START;

-- the server's orders are sent ones: SYN_STATE 2, as the order list reads it (OrderProductDao)
-- 7001-7003 a week ago and after (the days the debts below give them); 7004, KH1101's only order, on the month's
-- first day, so KH1101 has an order this month on any day
INSERT INTO SALE_ORDER (SALE_ORDER_ID, CUSTOMER_ID, STAFF_ID, SHOP_ID, ORDER_DATE, CREATE_DATE, ORDER_TYPE, TYPE, AMOUNT,
    APPROVED, CYCLE_ID, SYN_STATE) VALUES
 (7001, 1001, 101, 10, date('now', 'localtime', '-7 days'), date('now', 'localtime', '-7 days') || ' 09:15:00', 'IN', '1',
    336000, 1, 12, 2),
 (7002, 1002, 101, 10, date('now', 'localtime', '-6 days'), date('now', 'localtime', '-6 days') || ' 10:20:00', 'IN', '1',
    768000, 1, 12, 2),
 (7003, 1001, 101, 10, date('now', 'localtime', '-5 days'), date('now', 'localtime', '-5 days') || ' 14:00:00', 'CM', '0',
    64000, 1, 12, 2),
 (7004, 1101, 102, 11, date('now', 'localtime', 'start of month'), date('now', 'localtime', 'start of month') || ' 08:00:00',
    'IN', '1', 345600, 1, 12, 2);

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
-- search (PriceTempDao.findByShop) that the sales person's shop 10 reaches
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
 (921, 'FB_STOCK', 'Refill the milk shelf', datetime('now', 'localtime'), 201, 0, date('now', 'localtime'), 1);
INSERT INTO FEEDBACK_STAFF (FEEDBACK_STAFF_ID, FEEDBACK_ID, STAFF_ID, RESULT, NUM_RETURN, CREATE_USER_ID, CREATE_DATE) VALUES
 (922, 921, 101, 0, 0, 201, datetime('now', 'localtime'));
INSERT INTO FEEDBACK_STAFF_CUSTOMER (FEEDBACK_STAFF_CUSTOMER_ID, FEEDBACK_STAFF_ID, CUSTOMER_ID, STAFF_ID) VALUES
 (923, 922, 1001, 101);

-- LEFTOVERS: a problem the regional head 301 gave supervisor 201 (the regional follow-up list, request 230)
INSERT INTO FEEDBACK (FEEDBACK_ID, TYPE, CONTENT, CREATE_DATE, CREATE_USER_ID, IS_DELETED, REMIND_DATE, STATUS) VALUES
 (931, 'FB_STOCK', 'Check the new outlets', datetime('now', 'localtime'), 301, 0, datetime('now', 'localtime', '+3 days'), 1);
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

-- promotion programmes of shop 10 in an order: 12001 gives a box of SP2002 free for each
-- 10 boxes of SP2001, 12002 takes 10 % off 10 cups of SP2003 or more; each with its sale group and
-- level (the ordered product), its reward group and level and the mapping between them
INSERT INTO PROMOTION_PROGRAM (PROMOTION_PROGRAM_ID, PROMOTION_PROGRAM_CODE, PROMOTION_PROGRAM_NAME, TYPE, PRO_FORMAT,
    SHOP_ID, STATUS, FROM_DATE, TO_DATE, MULTIPLE, RECURSIVE, RELATION, ONTOP, DESCRIPTION) VALUES
 (12001, 'KM12001', 'Buy 10 milk get 1L free', 'ZV03', 'ZV03', 10, 1, '2026-01-01', NULL, 1, 0, 0, 0, 'One SP2002 free per 10 SP2001'),
 (12002, 'KM12002', 'Yoghurt 10 % off', 'ZV01', 'ZV01', 10, 1, '2026-01-01', NULL, 0, 0, 0, 0, '10 % off 10 SP2003 or more');
INSERT INTO PROMOTION_PROGRAM_DETAIL (PROMOTION_PROGRAM_ID, PRODUCT_ID) VALUES (12001, 2001), (12002, 2003);
INSERT INTO PROMOTION_SHOP_MAP (PROMOTION_SHOP_MAP_ID, PROMOTION_PROGRAM_ID, SHOP_ID, STATUS, FROM_DATE, TO_DATE,
    QUANTITY_MAX, QUANTITY_RECEIVED) VALUES
 (12001, 12001, 10, 1, '2026-01-01', NULL, NULL, 0), (12002, 12002, 10, 1, '2026-01-01', NULL, NULL, 0);
INSERT INTO PROMOTION_STAFF_MAP (PROMOTION_STAFF_MAP_ID, PROMOTION_SHOP_MAP_ID, SHOP_ID, STAFF_ID, STATUS, QUANTITY_MAX,
    QUANTITY_RECEIVED) VALUES (12001, 12001, 10, 101, 1, NULL, 0), (12002, 12002, 10, 101, 1, NULL, 0);
INSERT INTO PROMOTION_CUSTOMER_MAP (PROMOTION_CUSTOMER_MAP_ID, PROMOTION_SHOP_MAP_ID, SHOP_ID, CUSTOMER_ID, STATUS,
    QUANTITY_MAX, QUANTITY_RECEIVED) VALUES (12001, 12001, 10, 1001, 1, NULL, 0), (12002, 12002, 10, 1001, 1, NULL, 0);
INSERT INTO PRODUCT_GROUP (PRODUCT_GROUP_ID, PRODUCT_GROUP_CODE, PRODUCT_GROUP_NAME, PROMOTION_PROGRAM_ID, GROUP_TYPE,
    MIN_QUANTITY, MIN_AMOUNT, MULTIPLE, RECURSIVE, ORDER_NUMBER, QUANTITY_UNIT, STATUS) VALUES
 (12001, 'N12001', 'Milk bought', 12001, 1, 0, 0, 1, 0, 0, 1, 1), (12002, 'N12002', 'Milk given', 12001, 2, 0, 0, 1, 0, 0, 1, 1),
 (12003, 'N12003', 'Yoghurt bought', 12002, 1, 0, 0, 0, 0, 0, 1, 1), (12004, 'N12004', 'Yoghurt discount', 12002, 2, 0, 0, 0, 0, 0, 1, 1);
INSERT INTO GROUP_LEVEL (GROUP_LEVEL_ID, GROUP_LEVEL_CODE, PRODUCT_GROUP_ID, PROMOTION_PROGRAM_ID, PARENT_GROUP_LEVEL_ID,
    HAS_PRODUCT, MIN_QUANTITY, MIN_AMOUNT, MAX_AMOUNT, PROMOTION_PERCENT, ORDER_NUMBER, STATUS) VALUES
 (12001, 'L12001', 12001, 12001, NULL, 1, 0, 0, 0, 0, 1, 1), (12002, 'L12002', 12001, 12001, 12001, 1, 0, 0, 0, 0, 1, 1),
 (12003, 'L12003', 12002, 12001, NULL, 1, 0, 0, 0, 0, 1, 1), (12004, 'L12004', 12002, 12001, 12003, 1, 0, 0, 0, 0, 1, 1),
 (12005, 'L12005', 12003, 12002, NULL, 1, 0, 0, 0, 0, 1, 1), (12006, 'L12006', 12003, 12002, 12005, 1, 0, 0, 0, 0, 1, 1),
 (12007, 'L12007', 12004, 12002, NULL, 0, 0, 0, 0, 0, 1, 1), (12008, 'L12008', 12004, 12002, 12007, 0, 0, 0, 0, 10, 1, 1);
INSERT INTO GROUP_LEVEL_DETAIL (GROUP_LEVEL_DETAIL_ID, GROUP_LEVEL_ID, PRODUCT_ID, VALUE_TYPE, "VALUE", IS_REQUIRED, STATUS) VALUES
 (12001, 12002, 2001, 1, 10, 1, 1), (12002, 12004, 2002, 1, 1, 1, 1), (12003, 12006, 2003, 1, 10, 1, 1);
INSERT INTO GROUP_MAPPING (GROUP_MAPPING_ID, SALE_GROUP_ID, SALE_GROUP_LEVEL_ID, PROMO_GROUP_ID, PROMO_GROUP_LEVEL_ID, STATUS) VALUES
 (12001, 12001, 12001, 12002, 12003, 1), (12002, 12003, 12005, 12004, 12007, 1);

-- debts of two of NV101's customers (the debt menu, action 275): KH1001 owes on two orders
-- and is owed a return, KH1002 owes on one order on which a receipt was refused
-- the debt screens list the invoices since the start of the cycle before today's: the cycle before 12
INSERT INTO CYCLE (CYCLE_ID, CYCLE_CODE, CYCLE_NAME, NUM, YEAR, BEGIN_DATE, END_DATE, STATUS)
 SELECT '11', 'C2026-11', 'Cycle 11/2026', '11', '2026', date(B, '-28 days') || ' 00:00:00', date(B, '-1 days') || ' 00:00:00', 1
 FROM CYCLE_START;
INSERT INTO DEBIT (DEBIT_ID, OBJECT_ID, OBJECT_TYPE, TOTAL_AMOUNT, TOTAL_PAY, TOTAL_DISCOUNT, TOTAL_DEBIT, MAX_DEBIT_AMOUNT,
    MAX_DEBIT_DATE) VALUES (12001, 1001, '1', 368000, 100000, 0, 268000, 5000000, 30),
 (12002, 1002, '1', 768000, 0, 0, 768000, 5000000, 30);
INSERT INTO DEBIT_DETAIL_TEMP (DEBIT_DETAIL_TEMP_ID, DEBIT_ID, FROM_OBJECT_ID, FROM_OBJECT_NUMBER, AMOUNT, DISCOUNT, TOTAL,
    TOTAL_PAY, REMAIN, DISCOUNT_AMOUNT, ORDER_TYPE, ORDER_DATE, RETURN_DATE, DEBIT_DATE, CREATE_DATE, SHOP_ID, CUSTOMER_ID,
    STAFF_ID, TYPE) VALUES
 (12001, 12001, 7001, 'DH7001', 336000, 0, 336000, 100000, 236000, 0, 'SO', date('now', 'localtime', '-7 days'), NULL,
    date('now', 'localtime', '+23 days'), datetime('now', 'localtime'), 10, 1001, 101, '1'),
 (12002, 12001, 7003, 'DH7003', 64000, 0, 64000, 0, 64000, 0, 'SO', date('now', 'localtime', '-5 days'), NULL,
    date('now', 'localtime', '+25 days'), datetime('now', 'localtime'), 10, 1001, 101, '1'),
 (12003, 12001, 7003, NULL, -32000, 0, -32000, 0, -32000, 0, 'CO', date('now', 'localtime', '-5 days'),
    date('now', 'localtime', '-2 days'), date('now', 'localtime', '+28 days'), datetime('now', 'localtime'), 10, 1001, 101, '1'),
 (12004, 12002, 7002, 'DH7002', 768000, 0, 768000, 0, 768000, 0, 'SO', date('now', 'localtime', '-6 days'), NULL,
    date('now', 'localtime', '+24 days'), datetime('now', 'localtime'), 10, 1002, 101, '1');
INSERT INTO DEBIT_DETAIL (DEBIT_DETAIL_TEMP_ID, DEBIT_ID, FROM_OBJECT_ID, FROM_OBJECT_NUMBER, AMOUNT, DISCOUNT, TOTAL,
    TOTAL_PAY, REMAIN, DISCOUNT_AMOUNT, DEBIT_DATE, CREATE_DATE, TYPE)
    SELECT DEBIT_DETAIL_TEMP_ID, DEBIT_ID, FROM_OBJECT_ID, FROM_OBJECT_NUMBER, AMOUNT, DISCOUNT, TOTAL, TOTAL_PAY, REMAIN,
    DISCOUNT_AMOUNT, DEBIT_DATE, CREATE_DATE, 1 FROM DEBIT_DETAIL_TEMP WHERE DEBIT_DETAIL_TEMP_ID BETWEEN 12001 AND 12004;
INSERT INTO PAY_RECEIVED_TEMP (PAY_RECEIVED_ID, PAY_RECEIVED_NUMBER, AMOUNT, APPROVED, RECEIPT_TYPE, PAYMENT_TYPE, SHOP_ID,
    STAFF_ID, CREATE_USER, CREATE_DATE) VALUES
 (12001, 12001, 200000, 2, 0, 0, 10, 101, 'nvbh01', datetime('now', 'localtime', '-1 day'));
INSERT INTO PAYMENT_DETAIL_TEMP (PAYMENT_DETAIL_ID, PAY_RECEIVED_ID, FOR_OBJECT_ID, AMOUNT, DISCOUNT, PAY_DATE, STATUS) VALUES
 (12001, 12001, 7002, 200000, 0, datetime('now', 'localtime', '-1 day'), 1);

-- the van sale stock (request 674): shop 10's sale plan of the cycle of today, whose
-- products with approved stock (STOCK_TOTAL) the sales person's van list shows
INSERT INTO SALE_PLAN (CYCLE_ID, OBJECT_ID, OBJECT_TYPE, PRODUCT_ID, QUANTITY, AMOUNT)
    SELECT CYCLE_ID, 10, 1, P.PRODUCT_ID, 480, 0 FROM CYCLE, PRODUCT P
    WHERE date('now', 'localtime') BETWEEN substr(BEGIN_DATE, 1, 10) AND substr(END_DATE, 1, 10) AND P.PRODUCT_ID IN (2001, 2002, 2004);

-- the customer types the customer information shows (code - name)
UPDATE CHANNEL_TYPE SET CHANNEL_TYPE_CODE = 'TT', CHANNEL_TYPE_NAME = 'Grocery' WHERE CHANNEL_TYPE_ID = 1 AND TYPE = '3';
UPDATE CHANNEL_TYPE SET CHANNEL_TYPE_CODE = 'ST', CHANNEL_TYPE_NAME = 'Mini mart' WHERE CHANNEL_TYPE_ID = 2 AND TYPE = '3';

-- new customers, lock date, survey
-- the areas the new customer form chooses from: a province, its district and two precincts
INSERT INTO AREA (AREA_ID, AREA_NAME, PARENT_AREA_ID, STATUS, TYPE) VALUES
 (12501, 'Ho Chi Minh City', 0, 1, 1), (12511, 'District 1', 12501, 1, 2),
 (12521, 'Ben Nghe', 12511, 1, 3), (12522, 'Da Kao', 12511, 1, 3);
-- NV101's van stock of shop 10, open (VAN_LOCK 0): the lock date screen (351) offers to lock it
INSERT INTO STOCK_LOCK (STOCK_LOCK_ID, STAFF_ID, SHOP_ID, VAN_LOCK, CREATE_DATE, CREATE_USER) VALUES
 (12601, 101, 10, 0, datetime('now', 'localtime', '-1 day'), 'nvbh01');
-- a survey of shop 10, open since yesterday, with no customer conditions (COKHAIBAO1-10 0) and one
-- required free-text question (request 664, 666)
INSERT INTO SURVEY (SURVEY_ID, SURVEY_CODE, SURVEY_NAME, FROM_DATE, STATUS, COKHAIBAO1, COKHAIBAO2, COKHAIBAO3,
    COKHAIBAO4, COKHAIBAO5, COKHAIBAO6, COKHAIBAO7, COKHAIBAO8, COKHAIBAO9, COKHAIBAO10) VALUES
 (12701, 'KS12701', 'Shelf survey', date('now', 'localtime', '-1 day'), 1, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0);
INSERT INTO SURVEY_SHOP_MAP (SURVEY_ID, SHOP_ID, STATUS) VALUES (12701, 10, 1);
INSERT INTO SURVEY_QUESTION (SURVEY_QUESTION_ID, SURVEY_ID, SEQ, CONTENT, QUESTION_TYPE, IS_REQUIRED, STATUS) VALUES
 (12711, 12701, '1', 'Which milk sells best?', 0, 1, 1);

-- the sales person's reports. The current cycle is the one holding today, the previous
-- one the cycle that ends before it.
-- the day before today that NV101's figures of an earlier day of the month and cycle take (FIRST_DAY.D): the month's
-- first day, or the cycle's when the cycle began later in the month; yesterday on a month's first day, when no day
-- of both is before today (the month's readers then miss it, as they miss yesterday's order 14051)
CREATE TEMP VIEW FIRST_DAY AS SELECT CASE WHEN D < date('now', 'localtime') THEN D ELSE date('now', 'localtime', '-1 day')
    END AS D FROM (SELECT max(date('now', 'localtime', 'start of month'), B) AS D FROM CYCLE_START);
-- KPI templates and NV101's KPI figures (KpiSaleReportFragment, 501): today's and the month's first day's (FIRST_DAY)
INSERT INTO REPORT_TEMPLATE (REPORT_TEMPLATE_ID, KPI_ID, NAME, NAME_TEXT, FROM_DATE) VALUES
 (13001, 13001, 'Số viếng thăm', 'so vieng tham', '2026-01-01'),
 (13002, 13002, 'Sản lượng thực hiện so với chỉ tiêu', 'san luong thuc hien so voi chi tieu', '2026-01-01');
INSERT INTO RPT_KPI_IN_DATE (RPT_KPI_IN_DATE_ID, KPI_ID, STAFF_ID, SHOP_ID, OBJECT_ID, OBJECT_TYPE_ID, RPT_IN_DATE,
    VALUE_PLAN, "VALUE") VALUES
 (13001, 13001, 101, 10, 101, 1, date('now', 'localtime'), 4, '3'),
 (13002, 13002, 101, 10, 101, 1, date('now', 'localtime'), 2000000, '1500000'),
 (13003, 13001, 101, 10, 101, 1, (SELECT D FROM FIRST_DAY), 4, '4');
-- focus products of the pre-sales people of the region (ProductFocusReportFragment, 268) and NV101's
-- plan of the current cycle by product (also the month report, 247)
INSERT INTO FOCUS_PROGRAM (FOCUS_PROGRAM_ID, FOCUS_PROGRAM_CODE, FROM_DATE, TO_DATE, STATUS) VALUES
 (13001, 'MHTT13', '2026-01-01', NULL, 1);
INSERT INTO FOCUS_SHOP_MAP (FOCUS_SHOP_MAP_ID, FOCUS_PROGRAM_ID, SHOP_ID, STATUS) VALUES (13001, 13001, 10, 1);
INSERT INTO FOCUS_CHANNEL_MAP (FOCUS_CHANNEL_MAP_ID, FOCUS_PROGRAM_ID, SALE_TYPE_CODE, STATUS) VALUES
 (13001, 13001, 'PRESALE', 1);
INSERT INTO FOCUS_CHANNEL_MAP_PRODUCT (FOCUS_CHANNEL_MAP_ID, PRODUCT_ID, TYPE) VALUES
 (13001, 2001, 'MHTT1'), (13001, 2002, 'MHTT1'), (13001, 2003, 'MHTT2');
INSERT INTO SALE_PLAN (CYCLE_ID, OBJECT_ID, OBJECT_TYPE, PRODUCT_ID, QUANTITY, AMOUNT)
 SELECT CYCLE_ID, 101, 1, 2001, 480, 3360000 FROM CYCLE
  WHERE date(BEGIN_DATE) <= date('now', 'localtime') AND date(END_DATE) >= date('now', 'localtime')
 UNION ALL SELECT CYCLE_ID, 101, 1, 2002, 120, 3840000 FROM CYCLE
  WHERE date(BEGIN_DATE) <= date('now', 'localtime') AND date(END_DATE) >= date('now', 'localtime')
 UNION ALL SELECT CYCLE_ID, 101, 1, 2003, 240, 1440000 FROM CYCLE
  WHERE date(BEGIN_DATE) <= date('now', 'localtime') AND date(END_DATE) >= date('now', 'localtime');
-- NV101's sales by customer in the current and the previous cycle (ReportCustomerSaleFragment, 592)
INSERT INTO RPT_SALE_PRIMARY_MONTH (SHOP_ID, STAFF_ID, CUSTOMER_ID, CYCLE_ID, AMOUNT, AMOUNT_APPROVED, QUANTITY_PACKAGE,
    QUANTITY_APPROVED_PACKAGE)
 SELECT 10, 101, 1001, CYCLE_ID, 1200000, 1000000, 12, 10 FROM CYCLE
  WHERE date(BEGIN_DATE) <= date('now', 'localtime') AND date(END_DATE) >= date('now', 'localtime')
 UNION ALL SELECT 10, 101, 1002, CYCLE_ID, 800000, 800000, 8, 8 FROM CYCLE
  WHERE date(BEGIN_DATE) <= date('now', 'localtime') AND date(END_DATE) >= date('now', 'localtime')
 UNION ALL SELECT * FROM (SELECT 10, 101, 1001, CYCLE_ID, 900000, 900000, 9, 9 FROM CYCLE
  WHERE date(END_DATE) < date('now', 'localtime') ORDER BY END_DATE DESC LIMIT 1);
-- NV101's ASO plan of the current cycle on route 501 (ReportNvbhAsoFragment, 596; the supervisor's
-- ASO report, 597): two products, SP2002 achieved, a
-- category (type 2) and the route's total (object type 3)
INSERT INTO ASO_IMPLEMENT (ASO_IMPLEMENT_ID, CYCLE_ID, ROUTING_ID, STAFF_ID, SHOP_ID, OBJECT_TYPE, OBJECT_ID, PLAN, DONE_IR)
 SELECT 13001, CYCLE_ID, 501, 101, 10, 1, 2001, 20, 12 FROM CYCLE
  WHERE date(BEGIN_DATE) <= date('now', 'localtime') AND date(END_DATE) >= date('now', 'localtime')
 UNION ALL SELECT 13002, CYCLE_ID, 501, 101, 10, 1, 2002, 10, 10 FROM CYCLE
  WHERE date(BEGIN_DATE) <= date('now', 'localtime') AND date(END_DATE) >= date('now', 'localtime')
 UNION ALL SELECT 13003, CYCLE_ID, 501, 101, 10, 2, 21, 15, 5 FROM CYCLE
  WHERE date(BEGIN_DATE) <= date('now', 'localtime') AND date(END_DATE) >= date('now', 'localtime')
 UNION ALL SELECT 13004, CYCLE_ID, 501, 101, 10, 3, 501, 45, 26 FROM CYCLE
  WHERE date(BEGIN_DATE) <= date('now', 'localtime') AND date(END_DATE) >= date('now', 'localtime');
-- NV101's orders of today (13001 approved, 13002 not yet) and of the month's first day (13003, FIRST_DAY), sent
-- (SYN_STATE 2)
INSERT INTO SALE_ORDER (SALE_ORDER_ID, CUSTOMER_ID, STAFF_ID, SHOP_ID, ORDER_DATE, CREATE_DATE, ORDER_TYPE, TYPE, AMOUNT,
    APPROVED, SYN_STATE) VALUES
 (13001, 1002, 101, 10, date('now', 'localtime'), datetime('now', 'localtime', 'start of day'), 'IN', '1', 400000, 1, 2),
 (13002, 1002, 101, 10, date('now', 'localtime'), datetime('now', 'localtime', 'start of day'), 'IN', '1', 60000, 0, 2),
 (13003, 1002, 101, 10, (SELECT D FROM FIRST_DAY), (SELECT D || ' 00:00:00' FROM FIRST_DAY), 'IN',
    '1', 336000, 1, 2);
INSERT INTO SALE_ORDER_DETAIL (SALE_ORDER_DETAIL_ID, SALE_ORDER_ID, SHOP_ID, STAFF_ID, PRODUCT_ID, ORDER_DATE, PRICE,
    QUANTITY, AMOUNT, IS_FREE_ITEM) VALUES
 (13001, 13001, 10, 101, 2001, date('now', 'localtime'), 7000, 40, 280000, 0),
 (13002, 13001, 10, 101, 2003, date('now', 'localtime'), 6000, 20, 120000, 0),
 (13003, 13002, 10, 101, 2003, date('now', 'localtime'), 6000, 10, 60000, 0),
 (13004, 13003, 10, 101, 2001, (SELECT D FROM FIRST_DAY), 7000, 48, 336000, 0);

-- the supervisor's screens (monitoring, reports, customers, catalogue, problems)
-- the visit-time thresholds of the on-route report (request 466: DT_START, DT_MIDDLE, DT_END)
INSERT INTO SHOP_PARAM (SHOP_PARAM_ID, SHOP_ID, CODE, NAME, TYPE, VALUE, STATUS) VALUES
 (14001, 10, 'DT_START', 'Visits from', 'DT_START', '08:00', 1), (14002, 10, 'DT_MIDDLE', 'Visits midday', 'DT_MIDDLE', '12:00', 1),
 (14003, 10, 'DT_END', 'Visits until', 'DT_END', '17:00', 1), (14004, 11, 'DT_START', 'Visits from', 'DT_START', '08:00', 1),
 (14005, 11, 'DT_MIDDLE', 'Visits midday', 'DT_MIDDLE', '12:00', 1), (14006, 11, 'DT_END', 'Visits until', 'DT_END', '17:00', 1);
-- positions of today of NV101 and GS201: their visit of KH1002 this morning (ACTION_LOG, ended)
INSERT INTO ACTION_LOG (ACTION_LOG_ID, CUSTOMER_ID, STAFF_ID, SHOP_ID, OBJECT_TYPE, ROUTING_ID, LAT, LNG, CUSTOMER_LAT,
    CUSTOMER_LNG, DISTANCE, START_TIME, END_TIME, IS_OR) VALUES
 (14011, 1002, 101, 10, 0, 501, 21.0321, 105.8491, 21.0320, 105.8490, 14, date('now', 'localtime') || ' 08:15:00',
    date('now', 'localtime') || ' 08:40:00', 0),
 (14012, 1002, 201, 10, 0, 501, 21.0322, 105.8492, 21.0320, 105.8490, 28, date('now', 'localtime') || ' 08:20:00',
    date('now', 'localtime') || ' 08:40:00', 0);
-- the KPI figures of NV101 in shop 10 (the supervisor's KPI report, request 502): today's and yesterday's
INSERT INTO RPT_KPI_IN_DATE (RPT_KPI_IN_DATE_ID, KPI_ID, STAFF_ID, SHOP_ID, RPT_IN_DATE, "VALUE", VALUE_PLAN) VALUES
 (14021, 16001, 101, 10, date('now', 'localtime'), 720000, 1000000),
 (14022, 16001, 101, 10, date('now', 'localtime', '-1 day'), 384000, 1000000);
-- key-shop results: KH1002 and KH1003 registered by NV101 in KS801, KH1002 reached its reward
INSERT INTO KS_CUSTOMER (KS_CUSTOMER_ID, KS_ID, CUSTOMER_ID, SHOP_ID, CREATE_USER_ID, STATUS, TOTAL_REWARD_MONEY,
    TOTAL_REWARD_MONEY_DONE, CREATE_DATE) VALUES
 (14041, 801, 1002, 10, 101, 1, 500000, 500000, date('now', 'localtime', 'start of month')),
 (14042, 801, 1003, 10, 101, 1, 300000, 100000, date('now', 'localtime', 'start of month'));
-- the sales staff's figures of the cycle: NV101's plan of SP2004 (SALE_PLAN; SP2001-2003 are in the sales person's reports block) and NV101's order of
-- yesterday at KH1001 with its lines (the category, month and staff reports), sent (SYN_STATE 2)
INSERT INTO SALE_PLAN (CYCLE_ID, OBJECT_ID, OBJECT_TYPE, PRODUCT_ID, QUANTITY, AMOUNT)
 SELECT C.CYCLE_ID, 101, 1, P, Q, A FROM CYCLE C,
  (SELECT 2004 AS P, 96 AS Q, 2304000 AS A)
 WHERE date(C.BEGIN_DATE) <= date('now', 'localtime') AND date(C.END_DATE) >= date('now', 'localtime');
INSERT INTO SALE_ORDER (SALE_ORDER_ID, CUSTOMER_ID, STAFF_ID, SHOP_ID, ORDER_DATE, CREATE_DATE, ORDER_TYPE, TYPE, AMOUNT,
    APPROVED, ORDER_NUMBER, ROUTING_ID, SYN_STATE, CYCLE_ID) SELECT 14051, 1001, 101, 10, date('now', 'localtime', '-1 day'),
    date('now', 'localtime', '-1 day') || ' 10:00:00', 'IN', '1', 960000, 1, 'DH14051', 501, 2,
    (SELECT C.CYCLE_ID FROM CYCLE C WHERE date(C.BEGIN_DATE) <= date('now', 'localtime', '-1 day')
       AND date(C.END_DATE) >= date('now', 'localtime', '-1 day'));
INSERT INTO SALE_ORDER_DETAIL (SALE_ORDER_DETAIL_ID, SALE_ORDER_ID, PRODUCT_ID, CAT_ID, SHOP_ID, STAFF_ID, ORDER_DATE,
    CONVFACT, PRICE, PACKAGE_PRICE, QUANTITY, QUANTITY_PACKAGE, QUANTITY_RETAIL, AMOUNT, IS_FREE_ITEM) VALUES
 (14052, 14051, 2001, 1, 10, 101, date('now', 'localtime', '-1 day'), 48, 7000, 336000, 96, 2, 0, 672000, 0),
 (14053, 14051, 2003, 2, 10, 101, date('now', 'localtime', '-1 day'), 48, 6000, 288000, 48, 1, 0, 288000, 0);
-- a new customer NV101 created, waiting for the supervisor's approval (request 610), of the same
-- phone as KH1001 a few metres away (its duplicate)
INSERT INTO CUSTOMER (CUSTOMER_ID, CUSTOMER_NAME, NAME_TEXT, CONTACT_NAME, ADDRESS, HOUSENUMBER, STREET, MOBIPHONE, LAT, LNG,
    SHOP_ID, CHANNEL_TYPE_ID, STATUS, ACTION_STEP, CREATE_USER_ID, CREATE_USER, CREATE_DATE) VALUES
 (14061, 'Minh Anh Grocery 2', 'minh anh grocery 2', 'Minh Anh', '14 Hang Bac', '14', 'Hang Bac', '0901001001', 21.0342,
    105.8522, 10, 1, 2, 1, 101, 'NV101', datetime('now', 'localtime', '-1 day'));
-- a problem supervisor 201 gave NV101 at KH1002 that NV101 reported done (RESULT 1), for the
-- supervisor to close or send back (request 160)
INSERT INTO FEEDBACK (FEEDBACK_ID, TYPE, CONTENT, CREATE_DATE, CREATE_USER_ID, IS_DELETED, REMIND_DATE, STATUS) VALUES
 (14081, 'FB_STOCK', 'Clean the cooler', datetime('now', 'localtime', '-1 day'), 201, 0, date('now', 'localtime'), 1);
INSERT INTO FEEDBACK_STAFF (FEEDBACK_STAFF_ID, FEEDBACK_ID, STAFF_ID, RESULT, NUM_RETURN, CREATE_USER_ID, CREATE_DATE) VALUES
 (14082, 14081, 101, 1, 0, 201, datetime('now', 'localtime', '-1 day'));
INSERT INTO FEEDBACK_STAFF_CUSTOMER (FEEDBACK_STAFF_CUSTOMER_ID, FEEDBACK_STAFF_ID, CUSTOMER_ID, STAFF_ID) VALUES
 (14083, 14082, 1002, 101);

-- equipment of shop 10's customers (the supervisor's Device menu) and a training day of
-- this month of supervisor 201 with NV101
INSERT INTO EQUIP_CATEGORY (EQUIP_CATEGORY_ID, CODE, NAME, STATUS) VALUES (15001, 'FRIDGE', 'Fridge', 1);
INSERT INTO EQUIP_GROUP (EQUIP_GROUP_ID, EQUIP_CATEGORY_ID, CODE, NAME, STATUS) VALUES
 (15011, 15001, 'COOL300', 'Cooler 300L', 1);
INSERT INTO EQUIP_PROVIDER (EQUIP_PROVIDER_ID, CODE, NAME) VALUES (15021, 'COOLCO', 'Cool Company');
-- two coolers in use at KH1001 and KH1002, a third in the shop's stock for KH1003's contract
INSERT INTO EQUIPMENT (EQUIP_ID, CODE, SERIAL, EQUIP_GROUP_ID, EQUIP_PROVIDER_ID, STOCK_TYPE, STOCK_ID, STOCK_CODE,
    HEALTH_STATUS, USAGE_STATUS, TRADE_STATUS, STATUS, MANUFACTURING_YEAR, PRICE, LIQUIDATION_STATUS,
    FIRST_DATE_IN_USE) VALUES
 (15101, 'TB15101', 'SR15101', 15011, 15021, 2, 1001, 'KH1001', 'Good', 3, 0, 1, 2024, 12000000, 0, '2026-01-10'),
 (15102, 'TB15102', 'SR15102', 15011, 15021, 2, 1002, 'KH1002', 'Good', 3, 0, 1, 2024, 12000000, 0, '2026-01-10'),
 (15103, 'TB15103', 'SR15103', 15011, 15021, 1, 10, 'NPP10', 'Good', 1, 0, 1, 2025, 13000000, 0, NULL);
-- an approved delivery contract of KH1003, not yet delivered, with its cooler
INSERT INTO EQUIP_DELIVERY_RECORD (EQUIP_DELIVERY_RECORD_ID, CODE, CONTRACT_NUMBER, CONTRACT_CREATE_DATE,
    CREATE_FORM_DATE, CUSTOMER_ID, RECORD_STATUS, DELIVERY_STATUS) VALUES
 (15201, 'GN15201', 'HD-15201', '2026-12-01', '2026-12-01', 1003, 2, 1);
INSERT INTO EQUIP_DELIVERY_REC_DTL (EQUIP_DELIVERY_REC_DTL_ID, EQUIP_DELIVERY_RECORD_ID, EQUIP_ID) VALUES
 (15211, 15201, 15103);
-- NV101 reported KH1002's and KH1001's coolers lost; the reports wait for the supervisor's approval
-- (status 0)
INSERT INTO EQUIP_LOST_MOBILE_REC (EQUIP_LOST_MOBILE_REC_ID, EQUIP_ID, STOCK_ID, STOCK_CODE, STOCK_NAME, ADDRESS,
    REPORT_STAFF_ID, RECORD_STATUS, LOST_DATE, LAST_ARISING_SALES_DATE, CREATE_DATE, CREATE_USER) VALUES
 (15301, 15102, 1002, 'KH1002', 'Phuong Mini Mart', '45 Hang Gai', 101, 0, date('now', 'localtime', '-2 days'),
    date('now', 'localtime', '-9 days'), datetime('now', 'localtime', '-1 days'), 'nvbh01'),
 (15302, 15101, 1001, 'KH1001', 'Minh Anh Grocery', '12 Hang Bac', 101, 0, date('now', 'localtime', '-5 days'),
    date('now', 'localtime', '-9 days'), datetime('now', 'localtime', '-4 days'), 'nvbh01');
-- an inventory count of this month for shop 10: the coolers (the group) at KH1001 and KH1002
INSERT INTO EQUIP_STATISTIC_RECORD (EQUIP_STATISTIC_RECORD_ID, CODE, NAME, FROM_DATE, TO_DATE, RECORD_STATUS, TYPE,
    QUANTITY) VALUES
 (15401, 'KK15401', 'Cooler count', date('now', 'localtime', 'start of month'),
    date('now', 'localtime', 'start of month', '+1 month', '-1 day'), 1, '1', 1);
INSERT INTO EQUIP_STATISTIC_UNIT (EQUIP_STATISTIC_RECORD_ID, UNIT_ID) VALUES (15401, 10);
INSERT INTO EQUIP_STATISTIC_CUSTOMER (EQUIP_STATISTIC_RECORD_ID, CUSTOMER_ID, STATUS) VALUES (15401, 1001, 1),
 (15401, 1002, 1);
INSERT INTO EQUIP_STATISTIC_GROUP (EQUIP_STATISTIC_RECORD_ID, OBJECT_ID, OBJECT_TYPE, STATUS) VALUES (15401, 15011, 1, 1);
-- the training: supervisor 201 trains NV101 today at KH1001 and KH1002 (plan, day and the staff's
-- sales rows of the day), and the rates the day is scored by (start of day, in the day, end of
-- day), each with one mark from 0 to 10; a second, shorter training of the day at KH1003 before
-- them (two trainings of one day: the plan's day asks which)
INSERT INTO TRAINING_PLAN (TRAINING_PLAN_ID, STATUS) VALUES (15501, 1);
INSERT INTO TRAINING_PLAN_DETAIL (TRAINING_PLAN_DETAIL_ID, TRAINING_PLAN_ID, STATUS) VALUES (15502, 15501, 0),
 (15503, 15501, 0);
INSERT INTO RPT_STAFF_SALE_DETAIL (ID, STAFF_ID, PARENT_STAFF_ID, SHOP_ID, CUSTOMER_ID, SALE_DATE, DAY_AMOUNT_PLAN,
    DAY_AMOUNT, IS_NEW, IS_ON, IS_OR, TRAINING_PLAN_DETAIL_ID) VALUES
 (15513, 101, 201, 10, 1003, date('now', 'localtime') || ' 08:00:00', 0, 0, 0, 1, 0, 15503),
 (15511, 101, 201, 10, 1001, date('now', 'localtime') || ' 09:00:00', 0, 250000, 0, 1, 0, 15502),
 (15512, 101, 201, 10, 1002, date('now', 'localtime') || ' 10:00:00', 0, 0, 0, 1, 0, 15502);
INSERT INTO TRAINING_RATE (TRAINING_RATE_ID, CODE, NAME, TYPE, ORDER_NUMBER, STATUS) VALUES
 (15601, 'START', 'Start of day', 1, 1, 1), (15602, 'INDAY', 'In the day', 2, 1, 1), (15603, 'END', 'End of day', 3, 1, 1);
INSERT INTO CRITERIA (CRITERIA_ID, CODE, NAME_TEXT, DISPLAY_TYPE, DATA_TYPE, MARK_FLAG, EDIT_STATUS, MIN_VALUE, MAX_VALUE,
    STATUS) VALUES
 (15611, 'PREP', 'Preparation', 1, 1, 1, 1, 0, 10, 1), (15612, 'SELL', 'Selling steps', 1, 1, 1, 1, 0, 10, 1),
 (15613, 'SUM', 'Day summary', 1, 1, 1, 1, 0, 10, 1);
INSERT INTO TRAINING_RATE_DETAIL (TRAINING_RATE_DETAIL_ID, TRAINING_RATE_ID, CRITERIA_ID, ORDER_NUMBER, STATUS) VALUES
 (15621, 15601, 15611, 1, 1), (15622, 15602, 15612, 1, 1), (15623, 15603, 15613, 1, 1);
-- the supervisor reviews a customer of the training day within 300 m of it
UPDATE SHOP SET DISTANCE_TRAINING = 300 WHERE SHOP_ID = '10';

-- KPI templates (the regional head's KPI list 419, its parameters 410/413 and report 418)
INSERT INTO REPORT_TEMPLATE_CRITERION (REPORT_TEMPLATE_CRITERION_ID, CRITERIAL_ID, CRITERIAL_NAME, CRITERIAL_TYPE) VALUES
 (11, 11, 'Distributor', 1), (4, 4, 'Product', 2), (16001, 16001, 'Sales amount', 4);
INSERT INTO AP_PARAM (AP_PARAM_ID, AP_PARAM_CODE, AP_PARAM_NAME, TYPE, "VALUE", DESCRIPTION, STATUS) VALUES
 (16002, 'RPT_DAY', 'Day', 'RPT_TEMP_PERIOD', '1', 'report period', 1);
INSERT INTO REPORT_TEMPLATE (REPORT_TEMPLATE_ID, NAME, NAME_TEXT, KPI_ID, CRI_ROW_ID, CRI_SUB_ROW_ID, CRI_COLUMN_ID,
    PERIOD_TYPE_ID, PERIOD_CYCLE_TYPE, FROM_DATE, TO_DATE, IS_SHOW_PLAN, IS_SHOW_REALITY, IS_SHOW_COLUMN_TOTAL,
    IS_SHOW_ROW_TOTAL) VALUES
 (16003, 'Sales by distributor', 'sales by distributor', 16001, 11, 0, 4, 16002, 0, NULL, NULL, 1, 1, 1, 1);
INSERT INTO REPORT_TEMPLATE_STAFF_MAP (REPORT_TEMPLATE_ID, SHOP_ID, STAFF_ID, STAFF_TYPE_ID, STATUS) VALUES
 (16003, 10, NULL, NULL, 1);
INSERT INTO REPORT_TEMPLATE_OBJECT (REPORT_TEMPLATE_OBJECT_ID, REPORT_TEMPLATE_ID, TYPE, OBJECT_ID, "VALUE") VALUES
 (16004, 16003, '1', 10, NULL), (16005, 16003, '1', 11, NULL), (16006, 16003, '2', 2001, NULL),
 (16007, 16003, '2', 2003, NULL);
INSERT INTO DIM_DATE (DATE_KEY, DATE_TYPE, FROM_DATE, MONTH_IN_YEAR_NUM, YEAR_NUM) VALUES
 ('D16', 1, date('now', 'localtime'), strftime('%m', 'now', 'localtime'), strftime('%Y', 'now', 'localtime'));
INSERT INTO RPT_KPI_IN_DATE (RPT_KPI_IN_DATE_ID, KPI_ID, DATE_KEY, COLUMN_CRI_TYPE_ID, COLUMN_CRI_ID, OBJECT_TYPE_ID,
    OBJECT_ID, SHOP_ID, "VALUE", VALUE_PLAN) VALUES
 (16008, 16001, 'D16', 4, 2001, 11, 10, 10, 720000, 1000000), (16009, 16001, 'D16', 4, 2003, 11, 10, 10, 384000, 500000),
 (16010, 16001, 'D16', 4, 2001, 11, 11, 11, 345600, 800000);

-- promotion programme of shop 11 (no product or level rows) and the shops running display programme 861
INSERT INTO PROMOTION_PROGRAM (PROMOTION_PROGRAM_ID, PROMOTION_PROGRAM_CODE, PROMOTION_PROGRAM_NAME, SHOP_ID, TYPE,
    DESCRIPTION, FROM_DATE, TO_DATE, STATUS) VALUES
 (16011, 'KM16011', 'Soy milk summer discount', 11, 'ZV01', 'Soy milk at the Cau Giay distributor',
    date('now', 'localtime', 'start of month'), NULL, 1);
INSERT INTO PROMOTION_SHOP_MAP (PROMOTION_SHOP_MAP_ID, PROMOTION_PROGRAM_ID, SHOP_ID, FROM_DATE, TO_DATE, STATUS) VALUES
 (16012, 16011, 11, date('now', 'localtime', 'start of month'), NULL, 1);
INSERT INTO DISPLAY_SHOP_MAP (DISPLAY_PROGRAM_ID, SHOP_ID, STATUS) VALUES (861, 10, 1), (861, 11, 1);



-- a need-to-do note of the regional head 301 (NoteListFragment, request 56), given by the head office
INSERT INTO FEEDBACK (FEEDBACK_ID, TYPE, CONTENT, CREATE_DATE, CREATE_USER_ID, IS_DELETED, REMIND_DATE, STATUS) VALUES
 (16021, 'FB_STOCK', 'Review the display programme results', datetime('now', 'localtime'), NULL, 0,
    date('now', 'localtime', '+2 days'), 1);
INSERT INTO FEEDBACK_STAFF (FEEDBACK_STAFF_ID, FEEDBACK_ID, STAFF_ID, RESULT, NUM_RETURN, CREATE_DATE) VALUES
 (16022, 16021, 301, 0, 0, datetime('now', 'localtime'));

-- the staff types as the staff lists read them (CHANNEL_TYPE rows of TYPE 2 with the ids of STAFF_TYPE 1 and 2:
-- object type 1 sales person, 5 supervisor) and a store photo NV101 took today at KH1002 (the regional image list 292)
INSERT INTO CHANNEL_TYPE (CHANNEL_TYPE_ID, OBJECT_TYPE, TYPE, STATUS) VALUES (1, 1, '2', 1), (2, 5, '2', 1);
INSERT INTO MEDIA_ITEM (OBJECT_ID, OBJECT_TYPE, MEDIA_TYPE, TYPE, url, SHOP_ID, STAFF_ID, STATUS, CREATE_DATE) VALUES
 (1002, 1, 0, '1', 'store-1002.jpg', 10, 101, 1, datetime('now', 'localtime'));

-- display programme 861's results of the region's customers (the display programme report 119/193)
INSERT INTO RPT_DISPLAY_PROGRAM (RPT_DISPLAY_PROGRAM_ID, DISPLAY_PROGRAM_ID, CUSTOMER_ID, SHOP_ID, STAFF_ID,
    DISPLAY_PROGRAME_LEVEL_CODE, RESULT) VALUES (16031, 861, 1002, 10, 101, 'A', 1), (16032, 861, 1101, 11, 102, 'B', 0);

-- NV101's sales of today by customer (the staff's sales detail 313 lists RPT_STAFF_SALE_DETAIL rows
-- of a customer): the staff's row 9001 held the day's and month's figures with no customer; it is KH1001's
-- share now and 13201 KH1002's, so the staff's sums stay as they were
UPDATE RPT_STAFF_SALE_DETAIL SET CUSTOMER_ID = 1001, DAY_AMOUNT_PLAN = 1000000, DAY_AMOUNT = 644000,
    DAY_AMOUNT_APPROVED = 644000, DAY_QUANTITY_PLAN = 50, DAY_QUANTITY = 35, DAY_QUANTITY_APPROVED = 35,
    AMOUNT_PLAN = 25000000, AMOUNT = 12000000, AMOUNT_APPROVED = 12000000, MONTH_QUANTITY_PLAN_PACK = 250,
    MONTH_QUANTITY_PACK = 170, MONTH_QUANTITY_APPROVED_PACK = 150 WHERE ID = 9001;
INSERT INTO RPT_STAFF_SALE_DETAIL (ID, OBJECT_TYPE, OBJECT_ID, STAFF_ID, SHOP_ID, CUSTOMER_ID, SALE_DATE, DAY_AMOUNT_PLAN,
    DAY_AMOUNT, DAY_AMOUNT_APPROVED, DAY_QUANTITY_PLAN, DAY_QUANTITY, DAY_QUANTITY_APPROVED, AMOUNT_PLAN, AMOUNT,
    AMOUNT_APPROVED, MONTH_QUANTITY_PLAN_PACK, MONTH_QUANTITY_PACK, MONTH_QUANTITY_APPROVED_PACK) VALUES
 (13201, 1, 101, 101, 10, 1002, datetime('now', 'localtime'), 1000000, 460000, 460000, 50, 25, 25, 25000000, 9500000,
    9500000, 250, 130, 130);
-- display programme 861's results of NV101's customers (the customer's progress 302 shows them): the month's
-- purchases of the programme's products (SP2001, SP2002) against the level's plan; KH1002 attained it
UPDATE RPT_DISPLAY_PROGRAM SET AMOUNT_PLAN = 1000000, AMOUNT = 672000, QUANTITY_PLAN = 150, QUANTITY = 96
    WHERE RPT_DISPLAY_PROGRAM_ID = 1;
UPDATE RPT_DISPLAY_PROGRAM SET AMOUNT_PLAN = 600000, AMOUNT = 616000, QUANTITY_PLAN = 80, QUANTITY = 88
    WHERE RPT_DISPLAY_PROGRAM_ID = 16031;
-- a picture of product SP2005 (MEDIA_ITEM of object type 3: the product detail 108, request 104)
INSERT INTO MEDIA_ITEM (OBJECT_ID, OBJECT_TYPE, MEDIA_TYPE, url, STATUS, CREATE_DATE) VALUES
 (2005, 3, 0, 'product-2005.jpg', 1, date('now', 'localtime', 'start of month'));
-- KH1001's stock count of a week ago (the remaining stock before, request 681)
INSERT INTO REMAIN_PRODUCT (REMAIN_PRODUCT_ID, CUSTOMER_ID, SHOP_ID, STAFF_ID, PRODUCT_ID, QUANTITY, ORDINAL, CREATE_DATE,
    SYN_STATE) VALUES
 (12801, 1001, 10, 101, 2001, 7, 1, datetime('now', 'localtime', '-7 day'), 2),
 (12802, 1001, 10, 101, 2003, 15, 1, datetime('now', 'localtime', '-7 day'), 2);
-- an office document of shops 10 and 11 in force this month, its file (MEDIA_ITEM of object type 6) served
-- by the stand-in from stubs/documents (the regional head's document list 319)
INSERT INTO OFFICE_DOCUMENT (OFFICE_DOCUMENT_ID, DOC_CODE, DOC_NAME, TYPE, FROM_DATE, TO_DATE, STATUS) VALUES
 (16041, 'CV16041', 'Display season circular', '1', date('now', 'localtime', 'start of month'), NULL, 1);
INSERT INTO OFFICE_DOC_SHOP_MAP (OFFICE_DOCUMENT_ID, SHOP_ID, STATUS) VALUES (16041, 10, 1), (16041, 11, 1);
INSERT INTO MEDIA_ITEM (OBJECT_ID, OBJECT_TYPE, MEDIA_TYPE, TYPE, url, STATUS, CREATE_DATE) VALUES
 (16041, 6, 0, '1', 'circular-16041', 1, datetime('now', 'localtime'));

-- the regional head's new training plan (374, request 385 reads the plans in the shops one and two levels
-- below the head's shop 10): sales area 16100 below distributor 10 (no shop type, so no distributor list shows it;
-- on tbhv01's phone only, as his third shop), its supervisor GS162 and sales person NV161 with customer KH16120 on
-- the route of every day (request 371), and the head's plan to train NV161 today (SUP_TRAINING_PLAN 16151)
INSERT INTO SRV_ROLE_SHOP VALUES ('tbhv01', 3, '16100');
INSERT INTO SHOP (SHOP_ID, SHOP_CODE, SHOP_NAME, NAME_TEXT, PARENT_SHOP_ID, STREET, PROVINCE, DISTRICT, LAT, LNG, STATUS)
 VALUES ('16100', 'KV16100', 'Hoan Kiem sales area', 'hoan kiem sales area', '10', '2 Dinh Tien Hoang', 'Ha Noi',
    'Hoan Kiem', 21.0290, 105.8520, 1);
INSERT INTO STAFF (STAFF_ID, STAFF_CODE, STAFF_NAME, NAME_TEXT, SHOP_ID, STAFF_TYPE_ID, SALE_TYPE_CODE, STATUS) VALUES
 (16101, 'NV161', 'Do Van Hai', 'do van hai', 16100, 1, 'PRESALE', 1),
 (16102, 'GS162', 'Vu Thi Lan', 'vu thi lan', 16100, 2, '', 1);
INSERT INTO PARENT_STAFF_MAP (PARENT_STAFF_ID, STAFF_ID, STATUS) VALUES (16102, 16101, 1);
INSERT INTO CUSTOMER (CUSTOMER_ID, CUSTOMER_CODE, SHORT_CODE, CUSTOMER_NAME, NAME_TEXT, ADDRESS, HOUSENUMBER, STREET,
    LAT, LNG, SHOP_ID, CHANNEL_TYPE_ID, STATUS) VALUES
 (16120, 'KH16120', '16120', 'Bao Ngoc Grocery', 'bao ngoc grocery', '7 Hang Khay', '7', 'Hang Khay', 21.0260,
    105.8530, 16100, 1, 1);
INSERT INTO ROUTING (ROUTING_ID, ROUTING_CODE, ROUTING_NAME, STATUS) VALUES (16110, 'T161', 'Route of NV161', 1);
INSERT INTO VISIT_PLAN (ROUTING_ID, STAFF_ID, SHOP_ID, FROM_DATE, TO_DATE, STATUS) VALUES
 (16110, 16101, 16100, '2026-01-01', NULL, 1);
INSERT INTO ROUTING_CUSTOMER (ROUTING_CUSTOMER_ID, ROUTING_ID, CUSTOMER_ID, MONDAY, TUESDAY, WEDNESDAY, THURSDAY, FRIDAY,
    SATURDAY, SUNDAY, WEEK1, WEEK2, WEEK3, WEEK4, START_DATE, END_DATE, STATUS) VALUES
 (16111, 16110, 16120, 1, 1, 1, 1, 1, 1, 1, 1, 1, 1, 1, '2026-01-01', NULL, 1);
INSERT INTO SUP_TRAINING_PLAN (SUP_TRAINING_PLAN_ID, SUP_STAFF_ID, STAFF_ID, SHOP_ID, TRAINING_DATE, TRAINING_MONTH,
    IS_SEND, CREATE_DATE) VALUES
 (16151, 301, 16101, 16100, date('now', 'localtime'), strftime('%Y-%m-01', 'now', 'localtime'), 0,
    datetime('now', 'localtime'));
-- the head's plan to go with supervisor GS201 today (the training plan 208 marks GS201's training day of
-- today, TRAINING_PLAN_DETAIL 15503 (the day's first), as one the head can evaluate)
INSERT INTO SUP_TRAINING_PLAN (SUP_TRAINING_PLAN_ID, SUP_STAFF_ID, STAFF_ID, SHOP_ID, TRAINING_DATE, TRAINING_MONTH,
    IS_SEND, CREATE_DATE) VALUES
 (16152, 301, 101, 10, date('now', 'localtime'), strftime('%Y-%m-01', 'now', 'localtime'), 0,
    datetime('now', 'localtime'));
-- the level of KH1003's approved key-shop registration (KS_CUSTOMER 14042): Silver of KS801 for
-- its registered 300,000, as the key-shop screen's report (485, request 593, CustomerReportView) shows it
INSERT INTO KS_CUSTOMER_LEVEL (KS_CUSTOMER_LEVEL_ID, KS_CUSTOMER_ID, KS_LEVEL_ID, AMOUNT_LEVEL, MULTIPLIER, SYN_STATE) VALUES
 (12901, 14042, 871, 300000, 1, 2);
-- a second customer without an order this month for the supervisor's Customer not sales (request
-- 117), KH22101 on NV101's route 501 (on no day of the week, so the day's route lists keep their customers), whom
-- NV101 visited on the month's first day (request 126 lists the visit); KH1003 has no visit this month
INSERT INTO CUSTOMER (CUSTOMER_ID, CUSTOMER_CODE, SHORT_CODE, CUSTOMER_NAME, NAME_TEXT, ADDRESS, HOUSENUMBER, STREET,
    LAT, LNG, SHOP_ID, CHANNEL_TYPE_ID, STATUS) VALUES
 (22101, 'KH22101', '22101', 'Tuan Linh Kiosk', 'tuan linh kiosk', '21 Hang Dao', '21', 'Hang Dao', 21.0330, 105.8510,
    10, 1, 1);
INSERT INTO ROUTING_CUSTOMER (ROUTING_CUSTOMER_ID, ROUTING_ID, CUSTOMER_ID, MONDAY, TUESDAY, WEDNESDAY, THURSDAY, FRIDAY,
    SATURDAY, SUNDAY, WEEK1, WEEK2, WEEK3, WEEK4, START_DATE, END_DATE, STATUS) VALUES
 (22102, 501, 22101, 0, 0, 0, 0, 0, 0, 0, 1, 1, 1, 1, '2026-01-01', NULL, 1);
INSERT INTO ACTION_LOG (ACTION_LOG_ID, CUSTOMER_ID, STAFF_ID, SHOP_ID, OBJECT_TYPE, ROUTING_ID, LAT, LNG, CUSTOMER_LAT,
    CUSTOMER_LNG, DISTANCE, START_TIME, END_TIME, IS_OR) VALUES
 (22103, 22101, 101, 10, 0, 501, 21.0331, 105.8511, 21.0330, 105.8510, 15,
    date('now', 'localtime', 'start of month') || ' 09:00:00', date('now', 'localtime', 'start of month') || ' 09:20:00', 0);
-- a second key-shop programme of shop 10, KS802, in which NV101 registered KH1001 at 400,000 and
-- KH1001 reached it, so the key-shop report (request 498) lists two programmes and their total
INSERT INTO KS (KS_ID, KS_CODE, NAME, CUSTOMER_SALE_TYPE, FROM_DATE, TO_DATE, STATUS) VALUES
 (802, 'KS802', 'Key shop yogurt fridge', 1, '2026-01-01', NULL, 1);
INSERT INTO KS_SHOP_MAP (KS_ID, SHOP_ID, STATUS) VALUES (802, 10, 1);
INSERT INTO KS_STAFF_MAP (KS_ID, STAFF_ID, STATUS) VALUES (802, 101, 1);
INSERT INTO KS_CUSTOMER (KS_CUSTOMER_ID, KS_ID, CUSTOMER_ID, SHOP_ID, CREATE_USER_ID, STATUS, TOTAL_REWARD_MONEY,
    TOTAL_REWARD_MONEY_DONE, CREATE_DATE) VALUES
 (25001, 802, 1001, 10, 101, 1, 400000, 400000, date('now', 'localtime', 'start of month'));

-- supervisor 201 has done the regional head's problem 932, so the head's list shows its
-- approval box (status 2) that RegionHeadMenuTest taps
UPDATE FEEDBACK_STAFF SET RESULT = 2, DONE_DATE = datetime('now', 'localtime') WHERE FEEDBACK_STAFF_ID = 932;
