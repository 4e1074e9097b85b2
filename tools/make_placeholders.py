"""Writes placeholder art (res/drawable/*.png) and tones (res/raw/*.wav) for every name the code uses."""
import colorsys
import math
import pathlib
import re
import struct
import wave
import zlib

ROOT = pathlib.Path(__file__).resolve().parent.parent
CODE = ROOT / "src/main/java"
RES = ROOT / "src/main/res"


def names(kind):
    # android.R.drawable.* are the framework's own: skip them.
    pat = re.compile(r"(?<![\w.])R\." + kind + r"\.(\w+)")
    found = set()
    for f in CODE.rglob("*.java"):
        found.update(pat.findall(f.read_text(encoding="utf-8")))
    return sorted(found)


def png(path, size, pixel):
    """pixel(x, y) -> (r, g, b, a); writes an 8-bit RGBA PNG."""
    rows = b"".join(b"\0" + bytes(c for x in range(size) for c in pixel(x, y)) for y in range(size))

    def chunk(tag, data):
        return struct.pack(">I", len(data)) + tag + data + struct.pack(">I", zlib.crc32(tag + data))
    path.write_bytes(b"\x89PNG\r\n\x1a\n" + chunk(b"IHDR", struct.pack(">IIBBBBB", size, size, 8, 6, 0, 0, 0))
                     + chunk(b"IDAT", zlib.compress(rows, 9)) + chunk(b"IEND", b""))


def disc(size, rgb):
    r = size / 2
    return lambda x, y: rgb + (255,) if (x + 0.5 - r) ** 2 + (y + 0.5 - r) ** 2 <= r * r else (0, 0, 0, 0)


def hand(size, length, width, rgb):
    # A bar from the centre straight up (12 o'clock); the service rotates it about the image centre.
    c = size / 2
    return lambda x, y: rgb + (255,) if abs(x + 0.5 - c) <= width / 2 and c - length <= y + 0.5 <= c else (0, 0, 0, 0)


def rgb(h, s, v):
    return tuple(round(255 * c) for c in colorsys.hsv_to_rgb(h, s, v))


def drawables():
    out = RES / "drawable"
    out.mkdir(parents=True, exist_ok=True)
    special = {
        "alltranslucent": (48, lambda x, y: (0, 0, 0, 0)),
        "analogclock_00": (200, disc(200, (240, 236, 220))),
        "longhand_00": (200, hand(200, 85, 4, (30, 30, 30))),
        "shorthand_00": (200, hand(200, 55, 8, (150, 30, 30))),
    }
    all_names = names("drawable")
    # One hue per icon (a *_disable shares its *_enable's hue); disable is pale grey, enable saturated.
    bases = sorted({re.sub(r"_(en|dis)able$", "", n) for n in all_names if n not in special})
    for n in all_names:
        if n in special:
            size, pixel = special[n]
        else:
            h = bases.index(re.sub(r"_(en|dis)able$", "", n)) * 0.618034 % 1  # golden-ratio steps spread hues
            size, pixel = 48, disc(48, rgb(h, 0.12, 0.62) if n.endswith("_disable") else rgb(h, 0.85, 0.9))
        png(out / (n + ".png"), size, pixel)
    return len(all_names)


def tones():
    out = RES / "raw"
    out.mkdir(parents=True, exist_ok=True)
    rate = 8000
    all_names = names("raw")
    for i, n in enumerate(all_names):
        silent = re.fullmatch(r"silence_(\d+)ms", n)  # silence_NNNms: NNN ms of silence
        count = rate * int(silent.group(1)) // 1000 if silent else rate // 5
        freq = 300 + 20 * (i % 60)
        amp = 0 if silent else 8000
        frames = b"".join(struct.pack("<h", round(amp * math.sin(2 * math.pi * freq * k / rate))) for k in range(count))
        with wave.open(str(out / (n + ".wav")), "wb") as w:
            w.setnchannels(1)
            w.setsampwidth(2)
            w.setframerate(rate)
            w.writeframes(frames)
    return len(all_names)


if __name__ == "__main__":
    print(f"{drawables()} drawables, {tones()} sounds")
