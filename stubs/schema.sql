-- Stand-in for the shop's server database: the tables and columns that the app's server SQL uses.
-- Loaded by start-server.sh into a MariaDB server on this machine.
CREATE TABLE IF NOT EXISTS tovar (kod INT PRIMARY KEY, tname VARCHAR(200), id_scan VARCHAR(50), fasov VARCHAR(20),
    article VARCHAR(50), co1 DECIMAL(12,2), co2 DECIMAL(12,2), co3 DECIMAL(12,2), co4 DECIMAL(12,2),
    co5 DECIMAL(12,2), co6 DECIMAL(12,2), act CHAR(1));
CREATE TABLE IF NOT EXISTS dopscankod (kod INT, id_scan VARCHAR(50));
CREATE TABLE IF NOT EXISTS Record_IDs (Table_name VARCHAR(50) PRIMARY KEY, Current_ID VARCHAR(20));
INSERT IGNORE INTO Record_IDs VALUES ('TSDSag', '0');
CREATE TABLE IF NOT EXISTS TSDSag (kod INT PRIMARY KEY, num VARCHAR(45), data VARCHAR(30), klkod INT, typd INT);
CREATE TABLE IF NOT EXISTS gdv_nakl_adm (kod INT, num VARCHAR(45), data VARCHAR(30), typd INT, count_str INT, mag VARCHAR(20));
CREATE TABLE IF NOT EXISTS TSDSod (kod INT, id_scan VARCHAR(50), kodtov INT, kol DECIMAL(12,3), co DECIMAL(12,2));
CREATE TABLE IF NOT EXISTS TSDPrice (kod INT, dt VARCHAR(30), sklad VARCHAR(20));
CREATE TABLE IF NOT EXISTS gdv_reg_android (id INT AUTO_INCREMENT PRIMARY KEY, uuid VARCHAR(64), typ INT, kodman INT,
    kodsklad INT);
