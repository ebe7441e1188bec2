#!/usr/bin/env python3
"""Builds the law's data file: runs law.sql into a new SQLite file, fills body_compress with the
gzip of body, and zips the file. Usage: make-data.py law.sql out.zip"""
import gzip, os, sqlite3, sys, tempfile, zipfile

sql, out = sys.argv[1:3]
with tempfile.TemporaryDirectory() as d:
    db = os.path.join(d, "name_of_your_law.db")
    con = sqlite3.connect(db)
    con.executescript(open(sql, encoding="utf-8").read())
    for _id, body in con.execute("SELECT _id, body FROM chunk").fetchall():
        con.execute("UPDATE chunk SET body_compress=? WHERE _id=?", (gzip.compress(body.encode(), mtime=0), _id))
    con.commit()
    con.close()
    with zipfile.ZipFile(out, "w", zipfile.ZIP_DEFLATED) as z:
        z.write(db, "name_of_your_law.db")
