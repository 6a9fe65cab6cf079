CREATE TABLE erg (
    _id INTEGER PRIMARY KEY AUTOINCREMENT,
    date INTEGER,
    dist INTEGER,
    split INTEGER,
    time INTEGER,
    interval TEXT,
    rate INTEGER,
    notes TEXT
);
CREATE TABLE intervals (
    _id INTEGER PRIMARY KEY AUTOINCREMENT,
    dist INTEGER,
    rate INTEGER,
    split INTEGER,
    time INTEGER,
    next INTEGER DEFAULT 0,
    ownerset INTEGER
);
