-- The app's database, shipped empty as assets/hadiDatabase.db: the tables and columns that the
-- code reads and writes. The catalogue, the user's messages and quizzes fill it from the server.
PRAGMA user_version = 1;
CREATE TABLE category (id INTEGER PRIMARY KEY, name TEXT, parent INTEGER, catDiscount INTEGER,
    preview_text TEXT, add_to_card INTEGER DEFAULT 0);
CREATE TABLE images (category_id INTEGER, extension TEXT, path TEXT, fileName TEXT, disk_name TEXT,
    date INTEGER);
CREATE TABLE files (category_id INTEGER, extension TEXT, path TEXT, disk_name TEXT, date INTEGER);
CREATE TABLE products (id INTEGER PRIMARY KEY, name TEXT, avalabel INTEGER, category_id INTEGER,
    product_type INTEGER, description TEXT, list_order INTEGER, quiz_type INTEGER, quiz_txt TEXT,
    quiz_answer TEXT, discount INTEGER, previewText TEXT, is_purchased INTEGER DEFAULT 0,
    cart_added INTEGER DEFAULT 0, sort_key INTEGER);
CREATE TABLE offer (id INTEGER PRIMARY KEY, name TEXT, price INTEGER, product_id INTEGER);
CREATE TABLE productFiles (id INTEGER PRIMARY KEY AUTOINCREMENT, product_id INTEGER, disk_name TEXT,
    path TEXT, extension TEXT);
CREATE TABLE downloadedProducts (id INTEGER PRIMARY KEY AUTOINCREMENT, name TEXT, disk_name TEXT,
    path TEXT, full_name TEXT, product_id INTEGER);
CREATE TABLE quiz (id INTEGER PRIMARY KEY, product_id INTEGER, text TEXT, answer TEXT,
    teacher_opinion TEXT, type TEXT, generalType INTEGER, time_updated INTEGER,
    last_modified INTEGER, push_seen INTEGER DEFAULT 0, is_seen INTEGER DEFAULT 0,
    is_pop INTEGER DEFAULT 0);
CREATE TABLE message (id INTEGER PRIMARY KEY, type INTEGER, status INTEGER, productId INTEGER,
    body TEXT, response TEXT, time TEXT, push_seen INTEGER DEFAULT 0, popup INTEGER DEFAULT 0,
    is_seen INTEGER DEFAULT 0, generalType INTEGER);
CREATE TABLE states (id INTEGER PRIMARY KEY, name TEXT);
CREATE TABLE cities (id INTEGER PRIMARY KEY, name TEXT, state_id INTEGER);
