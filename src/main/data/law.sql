-- The law's data, built into res/raw/name_of_your_law (a zip of this SQLite file) by build/make-data.py.
-- Ids follow BaseApp's block sizes: a part (level 1) spans 1000 ids, a chapter (2) 100, a section (3) 10;
-- articles are level 4 (LawApplication.articleLevel). body_compress is filled with the gzip of body.
CREATE TABLE chunk (_id INTEGER PRIMARY KEY, level INTEGER, title TEXT, body TEXT DEFAULT '',
  body_compress BLOB, delta TEXT DEFAULT '', is_favorite INTEGER DEFAULT 0, status INTEGER DEFAULT 0);
CREATE TABLE annex (_id INTEGER PRIMARY KEY, title TEXT, body TEXT DEFAULT '', create_date INTEGER,
  is_useful INTEGER DEFAULT 0, is_essential INTEGER DEFAULT 0);
CREATE VIRTUAL TABLE chunk_fts USING fts4(title, body);
INSERT INTO chunk (_id, level, title, body, delta) VALUES
 (0, 0, 'Contents', '', ''),
 (1000, 1, 'Part I. General provisions', 'Scope, terms and principles of this law.', '1–6'),
 (1100, 2, 'Chapter 1. Scope and terms', 'What this law governs and the words it uses.', '1–4'),
 (1101, 4, 'Article 1. Subject of this law', '<p>This law governs public reading rooms and the lending of their books.</p>', ''),
 (1110, 3, 'Section 1. Terms', 'The terms used in this law.', '2–3'),
 (1111, 4, 'Article 2. Reading room', '<p>A <b>reading room</b> is a room open to the public where books are read and lent. Its rules are set out in <a href="annex://1">Annex 1</a>.</p>', ''),
 (1112, 4, 'Article 3. Reader', '<p>A <b>reader</b> is any person who uses a reading room.</p>', ''),
 (1120, 3, 'Section 2. Principles', 'Access to books.', '4'),
 (1121, 4, 'Article 4. Free access', '<p>Every reader may read books in a reading room free of charge.</p>', ''),
 (1200, 2, 'Chapter 2. Lending', 'Loans of books to readers.', '5–6'),
 (1210, 3, 'Section 3. Loans', 'Periods and fees of loans.', '5–6'),
 (1211, 4, 'Article 5. Loan period', '<p>A book is lent for four weeks. The loan may be renewed twice.</p>', ''),
 (1212, 4, 'Article 6. Late return', '<p>A reader who returns a book late pays the fee of Annex 4.</p>', ''),
 (2000, 1, 'Part II. Final provisions', 'Entry into force of this law.', '7'),
 (2100, 2, 'Chapter 3. Entry into force', 'When this law applies.', '7'),
 (2110, 3, 'Section 4. Dates', 'The date of entry into force.', '7'),
 (2111, 4, 'Article 7. Entry into force', '<p>This law enters into force on the first day of the month after its publication.</p>', '');
INSERT INTO annex (_id, title, body, create_date, is_useful, is_essential) VALUES
 (1, 'Annex 1. Reading room rules', 'Readers keep quiet, handle books with care and return them to the desk.', 20240115, 1, 0),
 (2, 'Annex 2. Opening hours', '', 20230601, 1, 0),
 (3, 'Annex 3. Loan form', 'Name, address and the titles of the books lent.', 20240301, 0, 1),
 (4, 'Annex 4. Fees', '', 20221010, 0, 1);
INSERT INTO chunk_fts (docid, title, body) SELECT _id, title, body FROM chunk WHERE level = 4;
PRAGMA user_version = 1;
