#!/usr/bin/env python3
"""Stand-in for the app's API server, which cannot be had: answers the app's check_server,
user_login and home requests, computed from the request and a small JSON data file.

Usage: python3 api_server.py PORT [DATA_FILE]
Listens on 127.0.0.1 only. DATA_FILE defaults to api_data.json beside this script.
Python 3 standard library only.
"""

import email.parser
import email.policy
import json
import os
import signal
import sys
import urllib.parse
from http.server import BaseHTTPRequestHandler, ThreadingHTTPServer

ROOT_KEY = "ONLINE_MP3"

DATA = {}


# ---------------------------------------------------------------- request parsing

def read_body(handler):
    """Returns the raw request body (the app sends a Content-Length)."""
    length = int(handler.headers.get("Content-Length") or 0)
    return handler.rfile.read(length) if length > 0 else b""


def parse_form(content_type, body):
    """Returns (fields, files): fields maps name -> str, files maps name -> (filename, bytes)."""
    fields = {}
    files = {}
    if content_type.lower().startswith("multipart/form-data"):
        head = ("Content-Type: %s\r\nMIME-Version: 1.0\r\n\r\n" % content_type).encode("latin-1")
        msg = email.parser.BytesParser(policy=email.policy.HTTP).parsebytes(head + body)
        if not msg.is_multipart():
            raise ValueError("bad multipart body")
        for part in msg.iter_parts():
            name = part.get_param("name", header="content-disposition")
            if name is None:
                continue
            payload = part.get_payload(decode=True) or b""
            filename = part.get_filename()
            if filename is not None:
                files[name] = (filename, payload)
            else:
                charset = part.get_content_charset() or "utf-8"
                fields[name] = payload.decode(charset, errors="replace")
    else:
        # application/x-www-form-urlencoded (also the fallback when no type is given).
        text = body.decode("utf-8", errors="replace")
        for name, values in urllib.parse.parse_qs(text, keep_blank_values=True).items():
            fields[name] = values[-1]
    return fields, files


# ---------------------------------------------------------------- answers

def asset_url(host, folder, name):
    if not name:
        return ""
    return "http://%s/%s/%s" % (host, folder, urllib.parse.quote(name))


def find(items, key, value):
    for item in items:
        if str(item.get(key)) == value:
            return item
    return None


def check_server(req, host):
    package = req.get("package_name", "")
    app = find(DATA.get("apps", []), "package_name", package) if package else None
    if app is None:
        res_package = "-1"
        msg = DATA.get("unauthorized_message", "Unauthorized access")
        version = ""
        desc = ""
        update = False
    else:
        version = int(app.get("version_code", 0))
        try:
            update = version > int(req.get("app_version", "").strip())
        except ValueError:
            update = False
        version = str(version)
        desc = app.get("update_desc", "")
        if app.get("status") == "blocked":
            res_package = "-2"
            msg = app.get("block_message", "")
        else:
            res_package = app["package_name"]
            msg = app.get("message", "")
    return {ROOT_KEY: [{
        "success": "1",
        "package_name": res_package,
        "msg": msg,
        "app_update_status": "true" if update else "false",
        "app_new_version": version,
        "app_update_desc": desc,
    }]}


def user_login(req, host):
    provider = req.get("type", "")
    users = DATA.get("users", [])
    user = None
    if provider == "normal":
        user_id = req.get("user_id", "")
        user = find(users, "user_id", user_id) if user_id else None
        why = "User not found"
    elif provider in ("google", "facebook"):
        auth_id = req.get("auth_id", "")
        if auth_id:
            for candidate in users:
                if candidate.get("provider") == provider and candidate.get("auth_id") == auth_id:
                    user = candidate
                    break
        why = "No account is linked to this %s login" % provider
    else:
        return {ROOT_KEY: [{"success": "0", "msg": "Unknown login type"}]}
    if user is None:
        return {ROOT_KEY: [{"success": "0", "msg": why}]}
    if user.get("status") == "blocked":
        return {ROOT_KEY: [{"success": "0", "msg": "This account has been blocked"}]}
    return {ROOT_KEY: [{
        "success": "1",
        "user_id": str(user["user_id"]),
        "name": user.get("name", ""),
        "msg": "Login successfully",
    }]}


def song_row(song, host, favourites):
    category = find(DATA.get("categories", []), "cid", str(song.get("cat_id", "")))
    artists = DATA.get("artists", [])
    names = []
    for artist_id in song.get("artist_ids", []):
        artist = find(artists, "id", str(artist_id))
        if artist is not None:
            names.append(artist["artist_name"])
    rates = [int(r) for r in song.get("rates", [])]
    # Whole-number average, rounded half up; "0" when nobody has rated.
    average = (2 * sum(rates) + len(rates)) // (2 * len(rates)) if rates else 0
    return {
        "id": str(song["id"]),
        "cat_id": str(song.get("cat_id", "")),
        "category_name": category["category_name"] if category else "",
        "mp3_artist": ", ".join(names),
        "mp3_title": song.get("title", ""),
        "mp3_url": asset_url(host, "media", song.get("file", "")),
        "mp3_description": song.get("description", ""),
        "mp3_thumbnail_b": asset_url(host, "images", song.get("thumbnail_b", "")),
        "mp3_thumbnail_s": asset_url(host, "images", song.get("thumbnail_s", "")),
        "total_rate": str(len(rates)),
        "rate_avg": str(average),
        "total_views": str(song.get("views", 0)),
        "total_download": str(song.get("downloads", 0)),
        "mp3_lyrics": song.get("lyrics", ""),
        "is_favourite": str(song["id"]) in favourites,
    }


def id_desc(key):
    """Sort key: newest (highest numeric id) first."""
    def sort_key(item):
        try:
            return -int(item[key])
        except (KeyError, ValueError):
            return 0
    return sort_key


def home(req, host):
    user_id = req.get("user_id", "")
    user = find(DATA.get("users", []), "user_id", user_id) if user_id else None
    favourites = set(str(s) for s in user.get("favourites", [])) if user else set()
    songs = DATA.get("songs", [])

    banners = []
    for banner in DATA.get("banners", []):
        rows = []
        for song_id in banner.get("song_ids", []):
            song = find(songs, "id", str(song_id))
            if song is not None:
                rows.append(song_row(song, host, favourites))
        banners.append({
            "bid": str(banner["bid"]),
            "banner_title": banner.get("banner_title", ""),
            "banner_sort_info": banner.get("banner_sort_info", ""),
            "banner_image": asset_url(host, "images", banner.get("image", "")),
            "total_songs": str(len(rows)),
            "songs_list": rows,
        })

    genres = [{
        "genre_id": str(g["genre_id"]),
        "genre_title": g.get("genre_title", ""),
        "genre_image_thumb": asset_url(host, "images", g.get("image_thumb", "")),
    } for g in DATA.get("genres", [])]

    countries = [{
        "id": str(c["id"]),
        "country_name": c.get("country_name", ""),
        "country_image_thumb": asset_url(host, "images", c.get("image_thumb", "")),
    } for c in DATA.get("countries", [])]

    artists = [{
        "id": str(a["id"]),
        "artist_name": a.get("artist_name", ""),
        "artist_image": asset_url(host, "images", a.get("image", "")),
        "artist_image_thumb": asset_url(host, "images", a.get("image_thumb", "")),
    } for a in sorted(DATA.get("artists", []), key=id_desc("id"))]

    playlists = [{
        "pid": str(p["pid"]),
        "playlist_name": p.get("playlist_name", ""),
        "playlist_image": asset_url(host, "images", p.get("image", "")),
        "playlist_image_thumb": asset_url(host, "images", p.get("image_thumb", "")),
    } for p in DATA.get("playlists", [])]

    more_apps = [{
        "id": str(m["id"]),
        "app_title": m.get("app_title", ""),
        "app_url": m.get("app_url", ""),
        "app_image": asset_url(host, "images", m.get("image", "")),
        "app_image_thumb": asset_url(host, "images", m.get("image_thumb", "")),
    } for m in DATA.get("more_apps", [])]

    albums = [{
        "aid": str(a["aid"]),
        "album_name": a.get("album_name", ""),
        "album_image": asset_url(host, "images", a.get("image", "")),
        "album_image_thumb": asset_url(host, "images", a.get("image_thumb", "")),
    } for a in sorted(DATA.get("albums", []), key=id_desc("aid"))]

    # Most viewed first; equal views keep the data file's order.
    trending = [song_row(s, host, favourites)
                for s in sorted(songs, key=lambda s: -int(s.get("views", 0)))]

    return {ROOT_KEY: {
        "home_banner": banners,
        "genres": genres,
        "country_list": countries,
        "latest_artist": artists,
        "playlist": playlists,
        "more_apps": more_apps,
        "latest_album": albums,
        "trending_songs": trending,
    }}


METHODS = {
    "check_server": check_server,
    "user_login": user_login,
    "home": home,
}


# ---------------------------------------------------------------- HTTP

class Handler(BaseHTTPRequestHandler):
    server_version = "StandInApi/1.0"

    def log_request(self, code="-", size="-"):
        # One line per request is written by the handlers themselves.
        pass

    def log_message(self, fmt, *args):
        sys.stderr.write("%s %s\n" % (self.address_string(), fmt % args))
        sys.stderr.flush()

    def log_line(self, status, note):
        self.log_message('"%s %s" %d %s', self.command, self.path, status, note)

    def send_body(self, status, content_type, data):
        self.send_response(status)
        self.send_header("Content-Type", content_type)
        self.send_header("Content-Length", str(len(data)))
        self.end_headers()
        if self.command != "HEAD":
            self.wfile.write(data)

    def host(self):
        host = self.headers.get("Host")
        if not host:
            host = "%s:%d" % self.server.server_address[:2]
        return host

    def do_GET(self):
        # No images or media exist; the app falls back to its placeholders.
        self.send_body(404, "text/plain; charset=utf-8", b"not found\n")
        self.log_line(404, "no file")

    do_HEAD = do_GET

    def do_POST(self):
        try:
            fields, files = parse_form(self.headers.get("Content-Type", ""), read_body(self))
        except Exception as e:
            fields, files = {}, {}
            self.log_message("could not parse form: %s", e)
        method = fields.get("method_name", "")
        answer = METHODS.get(method)
        if answer is None:
            result = {ROOT_KEY: [{"success": "0", "msg": "Unknown method"}]}
        else:
            result = answer(fields, self.host())
        data = json.dumps(result, ensure_ascii=False).encode("utf-8")
        self.send_body(200, "application/json; charset=utf-8", data)
        note = "method=%s" % (method or "-")
        if files:
            note += " files=%s" % ",".join("%s(%d bytes)" % (k, len(v[1])) for k, v in files.items())
        self.log_line(200, note)


def load_data(path):
    with open(path, encoding="utf-8") as f:
        data = json.load(f)
    if not isinstance(data, dict):
        raise ValueError("%s: top level must be an object" % path)
    return data


def main(argv):
    if len(argv) < 2 or len(argv) > 3:
        sys.stderr.write("usage: python3 api_server.py PORT [DATA_FILE]\n")
        return 2
    try:
        port = int(argv[1])
    except ValueError:
        sys.stderr.write("PORT must be a number\n")
        return 2
    data_file = argv[2] if len(argv) == 3 else os.path.join(
        os.path.dirname(os.path.abspath(__file__)), "api_data.json")
    global DATA
    try:
        DATA = load_data(data_file)
    except (OSError, ValueError) as e:
        sys.stderr.write("cannot load data file: %s\n" % e)
        return 1

    try:
        server = ThreadingHTTPServer(("127.0.0.1", port), Handler)
    except OSError as e:
        sys.stderr.write("cannot listen on 127.0.0.1:%d: %s\n" % (port, e))
        return 1
    server.daemon_threads = True

    def on_term(signum, frame):
        raise KeyboardInterrupt

    # SIGINT too, since a background process may have inherited it as ignored.
    signal.signal(signal.SIGTERM, on_term)
    signal.signal(signal.SIGINT, on_term)
    try:
        sys.stdout.write("listening on http://127.0.0.1:%d\n" % server.server_address[1])
        sys.stdout.flush()
        server.serve_forever()
    except KeyboardInterrupt:
        pass
    finally:
        server.server_close()
        sys.stderr.write("stopped\n")
        sys.stderr.flush()
    return 0


if __name__ == "__main__":
    sys.exit(main(sys.argv))
