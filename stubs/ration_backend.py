# Stand-in for the ration backend (the real one can't be had here), on 127.0.0.1:PORT.
import json, sys
from http.server import BaseHTTPRequestHandler, HTTPServer

DAILY_KG = 20.0  # daily dry matter per head
rations = {}

class Handler(BaseHTTPRequestHandler):
    def do_POST(self):
        body = json.loads(self.rfile.read(int(self.headers["Content-Length"])))
        if self.path.endswith("/recompute"):
            return self.answer(200, {"entries": body["editedEntries"]})
        if self.path.endswith("/rations"):
            if not body["feedStableIds"]:
                return self.answer(400, reason="no feeds")
            rations[self.path] = body["feedStableIds"]
            return self.answer(201)
        feeds = body["candidateStableFeedIds"]
        kgs = {e["stableFeedId"]: e["kgDryMatterPerHead"] for e in body["lockedEntries"]}
        free = [f for f in feeds if f not in kgs]
        kgs.update(dict.fromkeys(free, max(DAILY_KG - sum(kgs.values()), 0) / (len(free) or 1)))
        entries = [{"stableFeedId": f, "kgDryMatterPerHead": kg} for f, kg in kgs.items()]
        self.answer(200, {"entries": entries}) if feeds else self.answer(400, reason="no candidate feeds")

    def answer(self, code, data=None, reason=None):
        self.send_response(code, reason)
        self.end_headers()
        self.wfile.write(json.dumps(data).encode() if data else b"")

HTTPServer(("127.0.0.1", int(sys.argv[1])), Handler).serve_forever()
