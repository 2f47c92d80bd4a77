#!/bin/sh
# Makes the placeholder media of the stand-in events API once: solid-colour PNGs (ImageMagick),
# 1-second solid-colour MP4s (ffmpeg) and tiny text PDFs (python3). Run from this folder.
set -e
cd "$(dirname "$0")/media"

png() { convert -size "$2" "xc:$3" "$1"; }
# people
png user-ann.png 64x64 '#e57373'
png user-bob.png 64x64 '#64b5f6'
png user-carla.png 64x64 '#81c784'
png user-sam.png 64x64 '#ffb74d'
png user-dev.png 64x64 '#ba68c8'
png user-eva.png 64x64 '#4db6ac'
png user-femi.png 64x64 '#a1887f'
png attendee.png 64x64 '#90a4ae'
# events
png event-1.png 256x128 '#3366cc'
png event-2.png 256x128 '#cc6633'
png background-1.png 256x128 '#1a3366'
png background-2.png 256x128 '#66331a'
png slide-1a.png 320x160 '#4a7bd6'
png slide-1b.png 320x160 '#2e5aa8'
png slide-2a.png 320x160 '#d9824d'
png slide-2b.png 320x160 '#a85a2e'
png agenda-1.png 128x96 '#7986cb'
png agenda-2.png 128x96 '#f06292'
# gallery
png photo-1.png 200x200 '#ef5350'
png photo-2.png 200x200 '#ab47bc'
png photo-3.png 200x200 '#42a5f5'
png photo-4.png 200x200 '#26a69a'
png photo-5.png 200x200 '#d4e157'
png photo-6.png 200x200 '#ff7043'
# feeds, videos
png feed-1.png 240x160 '#5c6bc0'
png feed-2.png 240x160 '#66bb6a'
png feed-3.png 240x160 '#ffa726'
png video-1.png 160x90 '#37474f'
png video-2.png 160x90 '#6d4c41'

mp4() { ffmpeg -loglevel error -y -f lavfi -i "color=c=$2:s=160x90:d=1:r=10" -pix_fmt yuv420p -movflags +faststart "$1"; }
mp4 welcome.mp4 '#37474f'
mp4 highlights.mp4 '#6d4c41'
mp4 feed-clip.mp4 '#81c784'

python3 - <<'PY'
def pdf(name, pages):
    objs = ["<< /Type /Catalog /Pages 2 0 R >>", None,
            "<< /Type /Font /Subtype /Type1 /BaseFont /Helvetica >>"]
    kids = []
    for text in pages:
        stream = "BT /F1 18 Tf 40 760 Td (%s) Tj ET" % text
        objs.append("<< /Length %d >>\nstream\n%s\nendstream" % (len(stream), stream))
        objs.append("<< /Type /Page /Parent 2 0 R /MediaBox [0 0 595 842] "
                    "/Resources << /Font << /F1 3 0 R >> >> /Contents %d 0 R >>" % (len(objs)))
        kids.append("%d 0 R" % len(objs))
    objs[1] = "<< /Type /Pages /Kids [%s] /Count %d >>" % (" ".join(kids), len(kids))
    out = b"%PDF-1.4\n"
    offsets = []
    for i, o in enumerate(objs):
        offsets.append(len(out))
        out += ("%d 0 obj\n%s\nendobj\n" % (i + 1, o)).encode("latin-1")
    xref = len(out)
    out += ("xref\n0 %d\n0000000000 65535 f \n" % (len(objs) + 1)).encode("latin-1")
    for off in offsets:
        out += ("%010d 00000 n \n" % off).encode("latin-1")
    out += ("trailer\n<< /Size %d /Root 1 0 R >>\nstartxref\n%d\n%%%%EOF\n" % (len(objs) + 1, xref)).encode("latin-1")
    open(name, "wb").write(out)

pdf("guide.pdf", ["Event guide - page 1", "Event guide - page 2"])
pdf("venue-map.pdf", ["Venue map"])
pdf("travel-policy.pdf", ["Travel policy"])
pdf("ticket-ann.pdf", ["Flight ticket - Ann Lee - PNR AB12CD"])
pdf("hotel-eva.pdf", ["Hotel voucher"])
PY
