#!/usr/bin/env python3
"""Stand-in for the app's REST server (Data.SERVER_URL, http://server.example:3005).

A small working server that keeps its state in memory, seeded from seed.json beside it. It answers
the paths the app calls, in the shapes the app's parsers read, and works each answer out from its
state. Codes sent by SMS on the real service are printed to this server's log instead.
Usage: python3 server.py [port]   (default 3005)
"""
import datetime
import email.parser
import json
import os
import random
import secrets
import struct
import sys
import threading
import zlib
from http.server import BaseHTTPRequestHandler, ThreadingHTTPServer
from urllib.parse import parse_qs

UTC = datetime.timezone.utc
INVALID_TOKEN = {"flag": 101, "error": "invalid access token"}
LOCK = threading.Lock()


def iso(moment):
    """The app's server time format: yyyy-MM-dd'T'HH:mm:ss.SSS'Z' in UTC."""
    return moment.astimezone(UTC).strftime("%Y-%m-%dT%H:%M:%S.000Z")


def solid_png(size, rgb):
    row = b"\0" + bytes(rgb) * size
    def chunk(kind, data):
        return struct.pack(">I", len(data)) + kind + data + struct.pack(">I", zlib.crc32(kind + data))
    return (b"\x89PNG\r\n\x1a\n" + chunk(b"IHDR", struct.pack(">IIBBBBB", size, size, 8, 2, 0, 0, 0))
            + chunk(b"IDAT", zlib.compress(row * size)) + chunk(b"IEND", b""))


class State:
    def __init__(self, seed):
        now = datetime.datetime.now(UTC)
        midnight = now.replace(hour=0, minute=0, second=0, microsecond=0)
        self.help = seed["help"]
        self.drivers = {}
        self.tokens = {}          # access token -> driver id
        self.reset_tokens = {}    # token from mobile_forgot_password -> [driver id, code confirmed]
        self.codes = {}           # phone -> code sent to it
        self.images = {"avatar.png": solid_png(64, (0x90, 0xA4, 0xAE))}
        self.feedback = []
        next_id = 100
        for d in seed["drivers"]:
            d = dict(d)
            d["verified"] = True
            trips = []
            for t in d["trips"]:
                start = midnight - datetime.timedelta(days=t["days_ago"], hours=-t["hour"])
                if start + datetime.timedelta(minutes=t["minutes"]) > now:
                    start = now - datetime.timedelta(minutes=t["minutes"] + 5)
                next_id += 1
                trips.append(self.trip(next_id, d, t, start))
            d["trips"] = sorted(trips, key=lambda trip: trip["start"], reverse=True)
            for s in d["schedules"]:
                next_id += 1
                s["id"] = next_id
                s["time"] = midnight + datetime.timedelta(days=s["days_from_now"], hours=s["hour"])
            for a in d["alerts"]:
                next_id += 1
                a["id"] = next_id
                a["created"] = now - datetime.timedelta(minutes=a["minutes_ago"])
                days = a.get("schedule_days_from_now")
                a["date"] = midnight + datetime.timedelta(days=days, hours=15) if days is not None else a["created"]
            for doc in d["documents"]:
                doc["expiry"] = now + datetime.timedelta(days=doc["expiry_days"])
                doc["added"] = now - datetime.timedelta(days=200)
            self.drivers[d["id"]] = d
        self.next_id = next_id

    @staticmethod
    def trip(session_id, driver, t, start):
        fare = t["distance_fare"] + t["time_fare"]
        fee = round(fare * 0.2, 2)
        tax, fund = round(fare * 0.08875, 2), round(fare * 0.025, 2)
        return {"session_id": session_id, "start": start, "drop": start + datetime.timedelta(minutes=t["minutes"]),
                "pickup": t["pickup"], "dest": t["drop"], "car_name": driver["car_name"],
                "distance_fare": t["distance_fare"], "time_fare": t["time_fare"], "driver_service_fee": fee,
                "pay_to_driver": round(fare - fee, 2), "sales_tax": tax, "black_car_fund": fund,
                "tip_paid": t["tip"], "toll_amount": t["toll"], "congestion_fee": t["congestion"],
                "total_with_tax": round(fare + tax + fund + t["tip"] + t["toll"] + t["congestion"], 2),
                "ride_distance": str(t["miles"]), "ride_time": str(t["minutes"])}

    def issue_code(self, phone):
        code = "%04d" % random.randint(0, 9999)
        self.codes[phone] = code
        print("code for %s: %s" % (phone, code), flush=True)

    def by(self, key, value):
        return next((d for d in self.drivers.values() if d[key].lower() == value.lower()), None)


class Handler(BaseHTTPRequestHandler):
    state = None

    def log_message(self, fmt, *args):
        sys.stderr.write("%s\n" % (fmt % args))

    def send(self, body, kind="application/json", status=200):
        data = body if isinstance(body, bytes) else (json.dumps(body) if kind == "application/json" else body).encode()
        self.send_response(status)
        self.send_header("Content-Type", kind)
        self.send_header("Content-Length", str(len(data)))
        self.end_headers()
        self.wfile.write(data)

    def image_url(self, name):
        return "http://%s/images/%s" % (self.headers.get("Host", "server.example:3005"), name or "avatar.png")

    def do_GET(self):
        name = self.path.rsplit("/", 1)[-1]
        if self.path.startswith("/images/") and name in self.state.images:
            self.send(self.state.images[name], "image/png" if name.endswith(".png") else "image/jpeg")
        else:
            self.send({"error": "not found"}, status=404)

    def do_POST(self):
        length = int(self.headers.get("Content-Length", 0))
        raw = self.rfile.read(length)
        kind = self.headers.get("Content-Type", "")
        files = {}
        if kind.startswith("multipart/"):
            message = email.parser.BytesParser().parsebytes(b"Content-Type: " + kind.encode() + b"\r\n\r\n" + raw)
            form = {}
            for part in message.get_payload():
                name = part.get_param("name", header="content-disposition")
                if part.get_filename() is not None:
                    files[name] = part.get_payload(decode=True) or b""
                else:
                    form[name] = (part.get_payload(decode=True) or b"").decode()
        else:
            form = {k: v[0] for k, v in parse_qs(raw.decode(), keep_blank_values=True).items()}
        path = self.path.strip("/").split("?")[0]
        handler = getattr(self, "api_" + path, None)
        if handler is None:
            self.send({"error": "unknown path " + path, "flag": 404}, status=404)
            return
        with LOCK:
            if getattr(handler, "needs_token", False):
                driver = self.state.drivers.get(self.state.tokens.get(form.get("access_token", "")))
                answer = INVALID_TOKEN if driver is None else handler(form, driver, files)
            else:
                answer = handler(form)
        if isinstance(answer, str):
            self.send(answer, "text/html")
        else:
            self.send(answer)

    # --- sign-in, registration and passwords ---------------------------------------------------

    def login_answer(self, driver):
        token = secrets.token_hex(16)
        self.state.tokens[token] = driver["id"]
        request, ride = (driver["requests"] or [{}])[0], driver["ride"]
        active = {}
        if request:
            active = {"session_id": request["session_id"], "user_id": request["user_id"],
                      "pickup_latitude": request["pickup"]["latitude"], "pickup_longitude": request["pickup"]["longitude"],
                      "start_time": iso(datetime.datetime.now(UTC)), "pickup_location_address": request["pickup"]["address"],
                      "car_name": driver["car_name"], "car_type": driver["car_type"],
                      "manual_destination_address": request["drop"]["address"],
                      "manual_destination_latitude": request["drop"]["latitude"],
                      "manual_destination_longitude": request["drop"]["longitude"],
                      "user_info": {"user_name": request["user_name"], "user_image": self.image_url(request["user_image"]),
                                    "user_rating": request["user_rating"]}}
        return {"flag": 143, "login": {"driver_data": {
            "access_token": token, "driver_name": driver["name"], "driver_image": self.image_url(driver["image"]),
            "driver_email": driver["email"], "driver_mobile": driver["phone"], "referral_code": driver["referral_code"],
            "is_available": driver["is_available"], "gender": driver["gender"],
            "only_request_female": driver["only_request_female"], "is_first_login": driver["is_first_login"]},
            "popup": 0}, "active_requests": active, "ride_data": self.ride_data(ride) if ride else {}}

    def ride_data(self, ride):
        status = {"accepted": 1, "arrived": 2, "started": 3, "ended": 4}[ride["status"]]
        customer = dict(ride["customer"], user_image=self.image_url(ride["customer"]["user_image"]))
        data = {"ride_status": status, "request_tip": ride["request_tip"], "tip_paid": ride["tip_paid"],
                "session_id": ride["session_id"], "user_info": customer,
                "pickup_latitude": ride["pickup"]["latitude"], "pickup_longitude": ride["pickup"]["longitude"],
                "pickup_location_address": ride["pickup"]["address"],
                "manual_destination_address": ride["drop"]["address"],
                "manual_destination_latitude": ride["drop"]["latitude"],
                "manual_destination_longitude": ride["drop"]["longitude"]}
        if status == 4:
            tax = round(ride["fare"] * 0.08875, 2)
            data["payment"] = {"taxes": {"sales_tax": tax, "black_car_fund": round(ride["fare"] * 0.025, 2)},
                               "total_with_tax": round(ride["fare"] + tax, 2), "pay_to_driver": round(ride["fare"] * 0.8, 2),
                               "discount": ride["discount"]}
        return data

    def api_access_token_login(self, form):
        driver = self.state.drivers.get(self.state.tokens.get(form.get("access_token", "")))
        if driver is None:
            return INVALID_TOKEN
        del self.state.tokens[form["access_token"]]
        return self.login_answer(driver)

    def api_mobile_login(self, form):
        driver = self.state.by("phone", form.get("driver_mobile", ""))
        if driver is None or driver["password"] != form.get("password") or not driver["verified"]:
            return {"flag": 4, "error": "Incorrect phone number or password."}
        return self.login_answer(driver)

    def api_email_forgot_password(self, form):
        driver = self.state.by("email", form.get("driver_email", ""))
        if driver is None:
            return {"flag": 4, "error": "This email is not registered."}
        return {"flag": 143, "log": "A link to reset your password was sent to %s." % driver["email"]}

    def api_mobile_forgot_password(self, form):
        driver = self.state.by("phone", form.get("driver_mobile", ""))
        if driver is None:
            return {"flag": 4, "error": "This phone number is not registered."}
        token = secrets.token_hex(16)
        self.state.reset_tokens[token] = [driver["id"], False]
        self.state.issue_code(driver["phone"])
        return {"flag": 109, "access_token": token, "driver_mobile": driver["phone"], "log": "A code was sent to your phone."}

    def api_resend_otp(self, form):
        phone = form.get("driver_mobile", "")
        if phone not in self.state.codes:
            return {"flag": 4, "error": "No code was sent to this number."}
        self.state.issue_code(phone)
        return {"flag": 143, "log": "A new code was sent to %s." % phone}

    def api_verify_otp(self, form):
        if "driver_mobile" in form:      # password recovery: the phone and its code
            phone = form["driver_mobile"]
            if self.state.codes.get(phone) != form.get("otp"):
                return {"flag": 4, "error": "The code is not correct."}
            del self.state.codes[phone]
            for entry in self.state.reset_tokens.values():
                if self.state.drivers[entry[0]]["phone"] == phone:
                    entry[1] = True
            return {"flag": 143, "log": "Code confirmed."}
        driver = self.state.drivers.get(self.state.tokens.get(form.get("access_token", "")))
        if driver is None:
            return INVALID_TOKEN
        if self.state.codes.get(driver["phone"]) != form.get("otp"):
            return {"flag": 4, "error": "The code is not correct."}
        del self.state.codes[driver["phone"]]
        del self.state.tokens[form["access_token"]]
        driver["verified"] = True
        return self.login_answer(driver)

    def api_reset_password(self, form):
        new = form.get("new_password", "")
        if form.get("forgot_password") == "1":
            entry = self.state.reset_tokens.get(form.get("access_token", ""))
            if entry is None or not entry[1]:
                return INVALID_TOKEN
            driver = self.state.drivers[entry[0]]
            del self.state.reset_tokens[form["access_token"]]
        else:
            driver = self.state.drivers.get(self.state.tokens.get(form.get("access_token", "")))
            if driver is None:
                return INVALID_TOKEN
            if driver["password"] != form.get("old_password"):
                return {"flag": 4, "error": "The old password is not correct."}
        if len(new) < 6:
            return {"flag": 4, "error": "The new password must have at least 6 characters."}
        driver["password"], driver["is_first_login"] = new, 0
        return {"flag": 143, "log": "Your password has been changed."}

    def api_check_duplicate(self, form):
        if form.get("param_name") == "user_email" and self.state.by("email", form.get("value", "")):
            return {"flag": 4, "error": "This email is already registered."}
        return {"flag": 143, "log": "Available."}

    def api_customer_registeration(self, form):
        for key, label in (("user_name", "name"), ("ph_no", "phone number"), ("email", "email"), ("password", "password")):
            if not form.get(key, "").strip():
                return {"flag": 4, "error": "Please enter your %s." % label}
        if self.state.by("phone", form["ph_no"]):
            return {"flag": 4, "error": "This phone number is already registered."}
        if self.state.by("email", form["email"]):
            return {"flag": 4, "error": "This email is already registered."}
        self.state.next_id += 1
        driver = {"id": self.state.next_id, "name": form["user_name"], "email": form["email"], "phone": form["ph_no"],
                  "password": form["password"], "image": "", "referral_code": "DRV%d" % self.state.next_id, "gender": 0,
                  "only_request_female": 0, "is_first_login": 0, "is_available": 1, "car_name": "Sedan", "car_type": 1,
                  "lang": "en", "ride": None, "requests": [], "trips": [], "schedules": [], "alerts": [],
                  "documents": [], "favourites": [], "verified": False}
        self.state.drivers[driver["id"]] = driver
        token = secrets.token_hex(16)
        self.state.tokens[token] = driver["id"]
        self.state.issue_code(driver["phone"])
        return {"flag": 143, "access_token": token, "log": "A code was sent to %s." % driver["phone"]}


def with_token(method):
    method.needs_token = True
    return method


def signed_in(name):
    def wrap(method):
        setattr(Handler, "api_" + name, with_token(method))
        return method
    return wrap


@signed_in("logout")
def logout(self, form, driver, files):
    del self.state.tokens[form["access_token"]]
    return {"flag": 143, "log": "Logged out."}


@signed_in("get_current_user_status")
def current_user_status(self, form, driver, files):
    ride = driver["ride"]
    if ride is None:
        return {"flag": 1, "active_requests": [{
            "engagement_id": r["session_id"], "user_id": r["user_id"], "pickup_latitude": r["pickup"]["latitude"],
            "pickup_longitude": r["pickup"]["longitude"], "pickup_location_address": r["pickup"]["address"],
            "user_name": r["user_name"], "user_image": self.image_url(r["user_image"]), "user_rating": r["user_rating"],
            "car_type": driver["car_type"], "time_left": str(r["time_left"]),
            "current_time": iso(datetime.datetime.now(UTC))} for r in driver["requests"]]}
    customer = ride["customer"]
    if ride["status"] == "ended":
        return {"flag": 3, "users": [{
            "fare": ride["fare"], "user_name": customer["user_name"], "user_image": self.image_url(customer["user_image"]),
            "user_id": customer["user_id"], "engagement_id": ride["session_id"], "to_pay": ride["fare"] - ride["discount"],
            "is_payment_successful": 1, "payment_method": 1, "defaulter_flag": 0, "distance_travelled": ride["distance"],
            "wait_time": str(ride["wait_time"]), "ride_time": str(ride["ride_time"]), "discount": ride["discount"]}]}
    return {"flag": 2, "last_engagement_info": [{
        "status": 2 if ride["status"] == "started" else 1, "engagement_id": ride["session_id"],
        "user_id": customer["user_id"], "pickup_latitude": str(ride["pickup"]["latitude"]),
        "pickup_longitude": str(ride["pickup"]["longitude"]), "user_name": customer["user_name"],
        "user_image": self.image_url(customer["user_image"]), "phone_no": customer["user_mobile"],
        "rating_unmarkerd_svg": customer["user_rating"], "pickup_location_address": ride["pickup"]["address"],
        "manual_destination_address": ride["drop"]["address"], "ride_time": ride["ride_time"] * 60,
        "wait_time": ride["wait_time"] * 60, "wait_time_started": 0,
        "is_arrived": 0 if ride["status"] == "accepted" else 1, "arrival_time": 0}]}


# --- alerts, schedule, earnings and trips ----------------------------------------------------------

@signed_in("alerts_list")
def alerts_list(self, form, driver, files):
    return {"flag": 143, "alerts": [{
        "alert_id": a["id"], "driver_id": driver["id"], "is_read": 0, "flag": a["flag"], "subject": a["subject"],
        "message": a["message"], "created_at": iso(a["created"]), "multi_date": iso(a["date"])} for a in driver["alerts"]]}


@signed_in("alert_details")
def alert_details(self, form, driver, files):
    alert = next((a for a in driver["alerts"] if str(a["id"]) == form.get("alert_id")), None)
    if alert is None:
        return {"flag": 4, "error": "This alert no longer exists."}
    return {"flag": 143, "alert_details": {"subject": alert["subject"], "message": alert["message"],
                                           "created_at": iso(alert["created"])}}


@signed_in("scheduled_rides")
def scheduled_rides(self, form, driver, files):
    rides = sorted(driver["schedules"], key=lambda s: s["time"])
    return {"flag": 143, "scheduled_rides": [{
        "pickup_id": s["id"], "pickup_time": iso(s["time"]), "manual_destination_address": s["drop"],
        "address": s["pickup"], "car_type": s["car_type"], "request_status": s["status"]} for s in rides],
        "dates": [iso(s["time"]) for s in rides]}


def schedule_change(name, allowed, status, done):
    @signed_in(name)
    def change(self, form, driver, files):
        ride = next((s for s in driver["schedules"] if str(s["id"]) == form.get("pickup_id")), None)
        if ride is None:
            return {"flag": 4, "error": "This scheduled ride does not exist."}
        if ride["status"] not in allowed:
            return {"flag": 4, "error": "This ride can no longer be %s." % done}
        ride["status"] = status
        return {"flag": 143, "log": "The ride was %s." % done}


schedule_change("accept_schedule", (0,), 1, "accepted")
schedule_change("reject_schedule", (0,), 2, "rejected")
schedule_change("cancel_schedule", (0, 1), 3, "cancelled")


@signed_in("weekly_earnings")
def weekly_earnings(self, form, driver, files):
    today = datetime.datetime.now(UTC).replace(hour=0, minute=0, second=0, microsecond=0)
    monday = today - datetime.timedelta(days=today.weekday()) + datetime.timedelta(weeks=int(form.get("week_no", 0)))
    days = [monday + datetime.timedelta(days=i) for i in range(7)]
    return {"flag": 803, "earnings": [{
        "date": iso(day), "pay_to_driver": round(sum(t["pay_to_driver"] for t in driver["trips"]
                                                     if t["start"].date() == day.date()), 2)} for day in days]}


@signed_in("ride_history")
def ride_history(self, form, driver, files):
    offset, limit = int(form.get("offset", 0)), int(form.get("limit", 10))
    page = driver["trips"][offset:offset + limit]
    keys = ("session_id", "car_name", "distance_fare", "time_fare", "driver_service_fee", "pay_to_driver", "sales_tax",
            "black_car_fund", "tip_paid", "toll_amount", "congestion_fee", "total_with_tax", "ride_distance", "ride_time")
    return {"flag": 502, "ride_history": [dict({k: t[k] for k in keys}, start_time=iso(t["start"]), drop_time=iso(t["drop"]),
                                               pickup_location_address=t["pickup"], manual_destination_address=t["dest"])
                                          for t in page]}


# --- account, settings and the other screens -------------------------------------------------------

@signed_in("driver_docs")
def driver_docs(self, form, driver, files):
    return {"flag": 143, "documents": [{
        "document_name": d["document_name"], "expiry_date": iso(d["expiry"]), "document_url": d["document_url"],
        "date_added": iso(d["added"]), "is_verified": d["verified"], "date_verified": iso(d["added"])}
        for d in driver["documents"]]}


@signed_in("get_favourite_customer")
def favourite_customers(self, form, driver, files):
    return {"flag": 143, "customers": [dict(c, user_image=self.image_url(c["user_image"])) for c in driver["favourites"]]}


@signed_in("edit_profile")
def edit_profile(self, form, driver, files):
    name = form.get("driver_name", "").strip()
    if not name:
        return {"flag": 4, "error": "Please enter your name."}
    for key, field in (("email", "driver_email"), ("phone", "driver_mobile")):
        other = self.state.by(key, form.get(field) or driver[key])
        if other is not None and other is not driver:
            return {"flag": 4, "error": "This %s is already registered." % key}
    driver["name"] = name
    driver["email"] = form.get("driver_email") or driver["email"]
    driver["phone"] = form.get("driver_mobile") or driver["phone"]
    if form.get("image_flag") == "1" and files.get("image"):
        driver["image"] = "driver_%d_%d.jpg" % (driver["id"], len(self.state.images))
        self.state.images[driver["image"]] = files["image"]
    return {"flag": 143, "log": "Your profile has been updated.", "user_image": self.image_url(driver["image"])}


@signed_in("request_from_female_user")
def female_requests(self, form, driver, files):
    driver["only_request_female"] = 1 if form.get("female_flag") == "1" else 0
    return {"flag": 143, "log": "Saved."}


@signed_in("change_language")
def change_language(self, form, driver, files):
    if not form.get("lang"):
        return {"flag": 4, "error": "No language chosen."}
    driver["lang"] = form["lang"]
    return {"flag": 143, "message": "Language changed."}


@signed_in("submit_driver_feedback")
def submit_feedback(self, form, driver, files):
    if not form.get("message", "").strip():
        return {"flag": 4, "error": "Message cannot be empty!"}
    self.state.feedback.append((driver["id"], form.get("feedbackType"), form.get("subject"), form["message"]))
    return {"flag": 200, "message": "Thank you for your feedback."}


@signed_in("get_waybill")
def waybill(self, form, driver, files):
    ride = driver["ride"]
    trip = ("<p>Current ride %s: %s to %s, customer %s.</p>" % (ride["session_id"], ride["pickup"]["address"],
            ride["drop"]["address"], ride["customer"]["user_name"])) if ride else "<p>No ride in progress.</p>"
    return ("<html><body><h2>Waybill</h2><p>Driver: %s (%s)</p><p>Vehicle: %s</p>%s<p>Issued %s</p></body></html>"
            % (driver["name"], driver["phone"], driver["car_name"], trip, iso(datetime.datetime.now(UTC))))


def get_information(self, form):
    text = self.state.help.get(form.get("section", ""))
    return {"flag": 143, "data": text} if text else {"flag": 4, "error": "No such help section."}


Handler.api_get_information = get_information


def main():
    port = int(sys.argv[1]) if len(sys.argv) > 1 else 3005
    with open(os.path.join(os.path.dirname(os.path.abspath(__file__)), "seed.json")) as f:
        Handler.state = State(json.load(f))
    server = ThreadingHTTPServer(("127.0.0.1", port), Handler)
    print("stub server on port %d" % port, flush=True)
    server.serve_forever()


if __name__ == "__main__":
    main()
