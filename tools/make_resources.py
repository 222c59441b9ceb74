#!/usr/bin/env python3
"""Makes the placeholder resources the game reads, in src/main/resources/.

Run from the repository root:   python3 tools/make_resources.py

Layouts follow the reader code in GameScreen and EnemyManager. Art is blank:
every image is one plain colour (tiles grey, hero blue, enemies red, items yellow, boxes brown,
world objects green, portraits and props white). Sounds are short tones, music a few notes.

Position conventions used below (all in map pixels):
- The player's anchor is (playerX + heroOffsetX, playerY + heroOffsetY); in play heroOffsetX = 88 and
  heroOffsetY = 104 (what updateLedgeHang steers them back to), and the feet are 24 px below the anchor.
  A level's start anchor is therefore its startLevel() start position + (88, 104).
- A thing "standing on" a floor whose top is at Y has y = Y - 21: the anchor y the player has there
  (checkWallAhead snaps 3 px into the floor row), the same y key 0 writes for a dropped weapon.
"""
import os, struct, zlib

OUT = os.path.join(os.path.dirname(os.path.abspath(__file__)), '..', 'src', 'main', 'resources')

def utf(s):
    b = s.encode('utf-8')  # only ASCII is used, where Java's modified UTF-8 is the same
    return struct.pack('>H', len(b)) + b

def chunk(kind, data):
    return struct.pack('>I', len(data)) + kind + data + struct.pack('>I', zlib.crc32(kind + data) & 0xffffffff)

def png(w, h, rgb):  # plain one-colour RGB PNG
    raw = (b'\0' + bytes(rgb) * w) * h
    return (b'\x89PNG\r\n\x1a\n' + chunk(b'IHDR', struct.pack('>IIBBBBB', w, h, 8, 2, 0, 0, 0))
            + chunk(b'IDAT', zlib.compress(raw, 9)) + chunk(b'IEND', b''))

WRITTEN = []

def write(name, data):
    with open(os.path.join(OUT, name), 'wb') as f:
        f.write(data)
    WRITTEN.append(name)

# ---------------------------------------------------------------- sprites: /spr, /enemy, /p
# Palette entries (the same in all three /p rows; index 0 is made transparent by buildSpriteImage).
PAL = {1: (40, 90, 255), 2: (230, 30, 30), 3: (255, 220, 0), 4: (150, 90, 30),
       5: (235, 235, 235), 6: (30, 190, 60), 7: (255, 140, 0)}
HERO, ENEMY, ITEM, BOX, WHITE, OBJ, FX = 1, 2, 3, 4, 5, 6, 7
# (w, h, anchorX, anchorY, palette index). Figures are 16x47 with the anchor 23 px below the top,
# so their feet sit 24 px below it like the player's. Objects use anchorY = h - 21 so that, drawn
# at a standing y (floor - 21), they rest on the floor.
FIGURE = (16, 47, 8, 23)
SPECIAL = {89: (24, 12, 12, 6, ITEM),             # score pop-up
           90: (16, 6, 8, -15, ITEM), 91: (16, 6, 8, -15, ITEM),  # weapon icons (stick, nunchaku)
           92: (24, 12, 12, 6, WHITE),            # cut-scene prop
           93: (8, 16, 4, -5, OBJ),               # door lock
           94: (24, 24, 8, 0, BOX),               # breakable box: 3x3 tiles, drawn from (x-8, y)
           95: (16, 16, 8, -5, OBJ),              # message sign
           96: (8, 16, 4, -5, OBJ),               # switch
           97: (12, 12, 6, -9, ITEM),             # health
           98: (24, 40, 12, 19, OBJ),             # exit
           99: (24, 8, 12, 0, OBJ),               # lift deck, drawn from its top edge
           101: (8, 8, 4, -13, ITEM), 102: (8, 8, 4, -13, ITEM), 103: (8, 8, 4, -13, ITEM),  # keys
           129: (12, 8, 0, 0, WHITE), 130: (12, 8, 0, 0, WHITE),  # drawTileBlock quarters
           131: (8, 8, 4, -13, ITEM),             # coin
           153: (12, 12, 6, 6, FX), 161: (14, 14, 7, 7, FX)}  # hit spark, timer icon
for i in (132, 133, 134, 135, 136, 139):          # weapon parts drawn by animateWeaponPickUp
    SPECIAL[i] = (12, 4, 6, 2, ITEM)
for i in (137, 138, 140, 141):                    # speaker portraits
    SPECIAL[i] = (18, 30, 0, 0, WHITE)
for i in range(142, 147):                         # cut-scene figures
    SPECIAL[i] = FIGURE + (WHITE,)

def sprite_spec(i):
    if i <= 50 or i >= 168:
        return FIGURE + (HERO,)
    if i <= 88:
        return FIGURE + (ENEMY,)
    return SPECIAL.get(i, (16, 16, 8, -5, OBJ))

def sprite_record(i):
    # u8 w, u8 h, s8 anchorX, s8 anchorY, IHDR chunk (8-bit indexed), IDAT chunk holding a zlib
    # stream of ONE stored deflate block: (w+1)*h+52 bytes in all, as buildSpriteImage expects.
    w, h, ax, ay, idx = sprite_spec(i)
    raw = (b'\0' + bytes([idx]) * w) * h
    z = (b'\x78\x01\x01' + struct.pack('<HH', len(raw), len(raw) ^ 0xffff) + raw
         + struct.pack('>I', zlib.adler32(raw) & 0xffffffff))
    return (bytes([w, h]) + struct.pack('bb', ax, ay)
            + chunk(b'IHDR', struct.pack('>IIBBBBB', w, h, 8, 3, 0, 0, 0)) + chunk(b'IDAT', z))

def sprites():
    write('spr', b''.join(sprite_record(i) for i in list(range(51)) + list(range(168, 177))))
    write('enemy', b''.join(sprite_record(i) for i in range(51, 168)))
    plte = chunk(b'PLTE', b''.join(bytes(PAL.get(k, (0, 0, 0))) for k in range(256)))  # 780 bytes
    write('p', utf('PALETTES') + struct.pack('>bh', 3, len(plte)) + plte * 3)

# ---------------------------------------------------------------- images: /il, /b, /a, /i
def images():
    write('il', png(120, 60, (255, 160, 0)))
    write('b', png(110, 11, (150, 60, 200)))
    write('a', png(66, 15, (0, 160, 160)))
    font = (91, 84)  # 13 glyph columns of 7 px, 7 rows of 12 px
    table = [((8, 4096), (128, 128, 128)),                   # tile sheet: 512 tiles of 8x8
             ((118, 40), (255, 160, 0)), ((128, 120), (40, 40, 120)),  # title logo, loading
             ((88, 208), (20, 60, 20)), ((42, 30), (120, 80, 40)),     # menu bg half, ornament
             ((168, 43), (100, 20, 20)), ((88, 208), (50, 50, 50)),    # UI atlas, transition bg
             (font, (255, 220, 0)), (font, (235, 235, 235)), (font, (235, 235, 235)),
             (font, (120, 220, 255)),                                  # fonts 6, 7, 8, 9
             ((8, 8), (255, 220, 0)), ((140, 20), (100, 20, 20)),      # arrow, header banner
             ((176, 40), (60, 40, 20)), ((128, 80), (70, 20, 90))]     # HUD panel, ending
    data = utf('IMAGES')
    for (w, h), rgb in table:
        p = png(w, h, rgb)
        data += struct.pack('>h', len(p)) + p
    write('i', data)

# ---------------------------------------------------------------- strings: /st
LEVEL_NAMES = ['LEVEL 1 COURTYARD', 'LEVEL 2 LIFT HALL', 'LEVEL 3 TWIN GATES',
               'LEVEL 4 HIDDEN LADDER', 'LEVEL 5 IRON GATE', 'LEVEL 6 FINAL HALL']
TUTORIAL = [['PRESS 5 TO ATTACK.', 'EACH PRESS THROWS A', 'RANDOM PUNCH OR KICK.'],
            ['HOLD 8 TO CROUCH, THEN', 'PRESS 5 FOR A LOW', 'ATTACK.'],
            ['PRESS 3 FOR A FLYING', 'KICK THAT CARRIES YOU', 'FORWARD.'],
            ['PRESS 2 TO JUMP AND 5', 'IN THE AIR FOR A', 'JUMP KICK.'],
            ['HOLD 4 OR 6 TO RUN.', 'ON A SLIDE FLOOR PRESS', '5 TO SLIDE ALONG IT.'],
            ['PRESS 2 AND THEN 5', 'QUICKLY FOR A HIGH', 'KICK.']]
SIGN = 21  # messages index of level L's sign is SIGN + L - 1
TIMER_TEXT = 30

def strings():
    hint = ['How to play:', '4 and 6 walk, hold to run', '2 jumps or climbs up',
            '8 crouches or climbs down', '5 attacks, 1 special move', '3 flying kick, 0 drops weapon',
            'Find the key, open the door', 'and reach the exit.']
    about = ['FIGHTING PLATFORMER', 'VERSION ', 'PLACEHOLDER ART', 'AND SOUND.']
    controls = ['4 6: WALK, HOLD TO RUN', '2: JUMP, CLIMB UP', '8: CROUCH, CLIMB DOWN', '5: ATTACK',
                '1: SPECIAL MOVE', '3: FLYING KICK', '0: DROP WEAPON', 'RIGHT KEY: PAUSE']
    help_ = ['FIGHT YOUR WAY TO THE', 'EXIT OF EACH LEVEL.', 'JUMP AT A WALL TO', 'GRAB ITS LEDGE.',
             'PICK UP WEAPONS AND', 'HEALTH ON THE WAY.', 'A KEY OPENS THE DOOR.',
             'SWITCHES START A TIMER.', 'BREAK BOXES, RIDE LIFTS', 'AND MIND THE SPIKES.',
             'LONG FALLS HURT.']
    menus = [['PLAY', 'CONTROLS', 'HELP', 'HIGH SCORES', 'OPTIONS', 'ABOUT', 'EXIT'],
             ['CONTINUE GAME', 'SELECT LEVEL', 'TUTORIAL'],
             LEVEL_NAMES,
             ['CONTINUE', 'SOUND ON', 'QUIT'],                       # pause; [1] is replaced
             ['SOUND OFF', 'SOUND ON', 'RESET SCORES', 'VOLUME'],    # options
             ['BACK', '-', '+', 'SELECT', 'BACK', 'OK', 'NEXT'],     # soft keys, volume ends
             ['DELETE', '', '', '', 'ARE YOU SURE?', 'REALLY QUIT?', 'PROGRESS IS LOST', 'YES',
              'NO', 'NEW HIGH SCORE!', 'ENTER YOUR NAME', 'KEYS 2-9, OK TO SAVE', '', '',
              'LOADING...'],                                         # dialogs ([1-3,12,13] unused)
             ['LEVEL COMPLETE', 'TIME ', 'ENEMIES BEATEN ', 'COINS ', 'HEALTH BONUS ', 'DEATHS ',
              'TIME BONUS ', 'TOTAL ', 'NEXT', 'SKIP']]              # summary, cut-scene keys
    credit = [list(p) for p in TUTORIAL] + [           # 0-5: copies of the tutorial pages
        ['THE DOOR IS LOCKED.', 'FIND THE KEY FIRST.'], ['YOU FOUND A KEY.'], ['THE DOOR OPENS.'],
        ['A WEAPON! PRESS 0', 'TO DROP IT AGAIN.'], ['HEALTH RESTORED.'],
        ['THE SWITCH STARTS', 'THE TIMER.'], ['TIME IS UP.'], ['THE BOX BREAKS.'],   # 6-13
        ['WELL DONE!', 'THE WAY AHEAD IS OPEN.', 'ON TO THE NEXT LEVEL.'],          # 14: level end
        ['WATCH OUT FOR SPIKES.'], ['RIDE THE LIFT UP.'], ['CLIMB THE LADDER.'],
        ['JUMP AT THE WALL TO', 'GRAB THE LEDGE.'], ['BREAK THE BOX WITH 5.'],
        ['THE EXIT IS AHEAD.']]                                                      # 15-20
    for n, name in enumerate(LEVEL_NAMES):                                           # 21-26: signs
        credit.append(['WELCOME TO ' + name[:7] + '.', 'TAKE THE KEY, CLIMB', 'THE LEDGE OR THE',
                       'LIFT, OPEN THE DOOR', 'AND REACH THE EXIT.'])
    credit += [['THE LIFT HAS STOPPED.'], ['THE GATE IS OPEN.'], ['A LADDER APPEARS.'],  # 27-29
               ['HURRY! BEAT THE', 'TIMER CIRCLE.'], ['GAME OVER.'],                 # 30-31
               ['YOU WERE DEFEATED.'], ['PRESS ANY KEY']]                            # 32-33
    def flat(lst):
        return struct.pack('b', len(lst)) + b''.join(utf(s) for s in lst)
    def nested(t):
        return struct.pack('b', len(t)) + b''.join(flat(x) for x in t)
    block = (utf('ENGLISH') + flat(hint) + flat(about) + flat(controls) + flat(help_)
             + nested(menus) + nested(credit) + nested(TUTORIAL) + utf('KEYS')
             + utf('ABCDEFGHIJKLMNOPQRSTUVWXYZ'))
    # 5 language offsets, counted from the end of the header; all point at the same block
    write('st', utf('STRINGS') + struct.pack('>5h', *([10] * 5)) + block)

# ---------------------------------------------------------------- cut-scenes: /cs0
def cutscenes():
    def scene(intro, *rows):  # row 0 = intro page; rows 1.. = speaker, start tick, end tick, lines
        return [intro] + [[who, str(a), str(b)] + lines for who, a, b, lines in rows]
    talk = lambda a, b, c, d: (('M', a, b, ['LISTEN WELL.', 'THE DOOR AHEAD IS', 'LOCKED. FIND THE KEY.']),
                               ('B', c, d, ['I WILL FIND IT,', 'MASTER.']))
    s = [scene([LEVEL_NAMES[0], '', 'CROSS THE COURTYARD,', 'FIND THE KEY AND', 'REACH THE EXIT.'],
               *talk(20, 240, 250, 400)),                          # L1 variant 1: timeline needs
         scene([LEVEL_NAMES[1], '', 'RIDE THE LIFT.'], *talk(12, 120, 130, 240)),  # [1][2] > 214
         scene([LEVEL_NAMES[2], '', 'TWO SWITCHES OPEN', 'TWO GATES.'],
               ('M', 12, 60, ['TWO GATES BAR', 'THE LOWER HALL.']), ('B', 70, 120, ['WHERE ARE', 'THE SWITCHES?']),
               ('M', 130, 180, ['BEFORE EACH GATE.']), ('B', 190, 240, ['THEN I MUST BE', 'QUICK.']),
               ('M', 250, 320, ['GO NOW.'])),                      # L3 reads [4][2] and [5][1]
         scene([LEVEL_NAMES[3], '', 'A SWITCH LOWERS', 'A LADDER.'], *talk(12, 120, 130, 240)),
         scene([LEVEL_NAMES[4], '', 'THE IRON GATE.'],             # L5 variant 1 (no intro page)
               ('M', 12, 140, ['THEY WENT BELOW.']), ('B', 150, 300, ['I WILL FOLLOW.']),
               ('M', 310, 420, ['TAKE CARE.'])),
         scene([LEVEL_NAMES[5], '', 'THE LAST FIGHT.'], *talk(12, 120, 130, 240)),
         scene(['COURTYARD CLEARED'], ('M', 12, 150, ['YOU HAVE DONE WELL.', 'REST NOW.'])),  # L1 v2, L7
         scene(['IRON GATE OPEN'], ('M', 12, 100, ['THE GATE FALLS.']),
               ('B', 110, 220, ['ONWARD.']))]                      # L5 variant 2
    blocks, offs, pos = b'', [], 16
    for rows in s:
        b = struct.pack('b', len(rows)) + b''.join(struct.pack('b', len(r)) + b''.join(utf(x) for x in r) for r in rows)
        offs.append(pos)
        pos += len(b)
        blocks += b
    write('cs0', utf('CUTSCENES') + struct.pack('>8h', *offs) + blocks)

# ---------------------------------------------------------------- sounds: /ss, /0.mid, /1.mid
def wav(freq):  # 0.1 s of 8-bit mono 8 kHz square wave
    data = bytes(168 if (i * freq // 4000) % 2 == 0 else 88 for i in range(800))
    fmt = struct.pack('<HHIIHH', 1, 1, 8000, 8000, 1, 8)
    body = b'WAVE' + chunk_le(b'fmt ', fmt) + chunk_le(b'data', data)
    return b'RIFF' + struct.pack('<I', len(body)) + body

def chunk_le(kind, data):
    return kind + struct.pack('<I', len(data)) + data

def midi(notes):  # format 0, one track, quarter notes at 96 ticks
    ev = b'\x00\xc0\x00' + b''.join(bytes([0, 0x90, n, 80, 0x60, 0x80, n, 0]) for n in notes)
    ev += b'\x00\xff\x2f\x00'
    return b'MThd' + struct.pack('>IHHH', 6, 0, 1, 96) + b'MTrk' + struct.pack('>I', len(ev)) + ev

def sounds():
    data = utf('SOUNDS') + struct.pack('b', 10)
    for k in range(10):  # ids 0..9; the code plays 1 (hurt), 6 (weapon taken), 9 (death)
        w = wav(300 + 100 * k)
        data += struct.pack('>h', len(w)) + w
    write('ss', data)
    write('0.mid', midi([60, 64, 67, 72]))
    write('1.mid', midi([57, 60, 64, 69]))

# ---------------------------------------------------------------- maps /1../7 and /ossb
AIR, SOLID, SLIDE, SPIKE = 0, 448, 486, 478
MIR = 0x8000  # mirrored-tile bit
STARTS = {1: (-64, 115), 2: (0, 283), 3: (120, 108), 4: (-66, 120), 5: (300, 250), 6: (198, 80)}
W, H = 256, 64
DOOR, EXIT = 40, 32  # door columns 40..42 and exit column on the upper floor: the exit sequence
                     # (updateLevelExit) wants playerX = x - 88 within 108..234, so x = 260 is used

def level(L):
    """Returns (tiles, enemies, boxes, elements, platforms, layout notes) for level L (1..6).

    The same layout on every level, placed from the start column c (rows: F floor A, C = F-14
    floor C above it, B = F+8 floor B below):
      C: wall(8) exit(32) door(40-42) ... lift hole(c+49..51) ... boss(X2-8) ladder top(X2..X2+2)
      A: start sign key switch stick nunchaku health coin enemy slide box lift mesa(X1..X2-1)
      B: (right of the mesa) ladder foot, enemy, corridor [switch gate switch gate] spikes, wall E
    Route: walk right on A, break the box, grab the mesa's ledge and climb it (or ride the lift
    up to C), walk off the mesa down the ladder shaft to B (a fall that hurts), climb the ladder
    to C, walk left past the boss, open the door with the key, reach the exit.
    """
    ax, ay = STARTS[L][0] + 88, STARTS[L][1] + 104
    c = ax // 8                 # start column
    F = (ay + 24) // 8 + 1      # floor A row: one row below the start's feet, so the player drops in
    C, B = F - 14, F + 8        # upper floor C (2 rows thick) and lower floor B rows
    X1, X2 = c + 55, c + 67     # mesa (ledge) columns X1..X2-1; ladder columns X2..X2+2
    E = X2 + 23                 # right wall of floor B
    lift, box = c + 50, c + 44
    t = [[AIR] * W for _ in range(H)]
    def fill(c0, c1, r0, r1, v=SOLID):
        for r in range(r0, r1 + 1):
            for col in range(c0, c1 + 1):
                t[r][col] = v
    fill(0, 0, 0, H - 1); fill(E, W - 1, 0, H - 1)          # left wall, right wall
    fill(1, X2 - 1, F, H - 1)                              # floor A
    fill(X1, X2 - 1, F - 6, F - 1)                         # mesa: its left face is the ledge
    fill(X2, E, B, H - 1)                                  # floor B (the drop lands here)
    fill(X2 + 10, E, F + 1, F + 2)                         # ceiling of floor B's dead-end corridor
    fill(8, X2 + 2, C, C + 1)                              # floor C, back to the exit
    fill(8, 8, 0, C - 1)                                   # its left wall
    fill(DOOR, DOOR + 2, 0, C - 1)                         # wall with the door (rows C-5..C-1)
    fill(lift - 1, lift + 1, C, C + 1, AIR)                # lift shaft through floor C
    fill(c + 35, c + 40, F, F, SLIDE)                      # slide floor
    fill(X2 + 19, X2 + 21, B, B, SPIKE)                    # spikes at the corridor's end
    fill(box - 1, box + 1, F - 3, F - 1); t[F - 2][box] = AIR   # intact box (centre cell is
                                                                # never restored, so left open)
    t[C][X2:X2 + 3] = [474, 475, 474 | MIR]                # ladder: top row, then body
    for r in range(C + 1, B):
        t[r][X2:X2 + 3] = [414, 415, 414 | MIR]
    gates = {3: [X2 + 13, X2 + 17], 5: [X2 + 13]}.get(L, [])
    for g in gates:
        fill(g, g, F + 3, F + 7)                           # closed gate fills the corridor
    stand = lambda col, row: (8 * col + 4, 8 * row - 21)
    # Enemy record (14 fields): [0] kind 1 fighter / 2 boss, [1] x, [2] y, [3] state 0,
    # [4] facing (0 right, 4 left: towards the player's way in), [5] frame 0, [6] timer 0, [7]/[8] patrol x range, [9] damage per hit,
    # [10] first sprite id, [11] health (= EnemyManager.maxHealth, taken as 30), [12] score,
    # [13] engaged flag (1 blocks the player, isBlockedByEnemy); [13] is also the last column.
    # EnemyManager uses [3] as the sequenceData row, [5] as its tick and [6] as its timer.
    def enemy(kind, col, row):
        x, y = stand(col, row)
        return [kind, x, y, 0, 8 - 4 * kind, 0, 0, x - 40, x + 40, 6 + 4 * kind, 51 if kind == 1 else 73, 30,
                100 * kind * kind, 0]
    enemies = [enemy(1, c + 30, F), enemy(1, X2 + 7, B), enemy(2, X2 - 8, C)]
    # Box record (16): [0] kind 0, [1] x = left edge of its centre column, [2] y = top (sprite 94
    # drawn from (x-8, y)), [3] hits to break 3, [4]-[6] 0, [7]-[14] tiles written when broken
    # (air; [12] is not restored), [15] y of the patch's top row.
    boxes = [[0, 8 * box, 8 * (F - 3), 3, 0, 0, 0] + [AIR] * 8 + [8 * (F - 3)]]
    # Element record (9): [0] type, [1] x, [2] y, [3] state, [4] value, [5] shown flag,
    # [6] mode, [7] unused, [8] countdown. Types: 0 filler (inert, off the map), 1 key ([4] key
    # kind), 2 health ([4] points), 3 ladder that extends ([3] length counter, rows 0..[3]>>2,
    # [4] height in tiles, [6] 3 = tiles in the map, 2 = retracted), 4 stick / 5 nunchaku
    # (even/odd type = weapon 1/2; [3] 1 lying, [4] charge 0..12, [6] facing), 6 coin, 7 switch
    # ([3] 0 off / 1 on, starts the timer circle; [4] target element, [6] target platform, -1
    # none), 8 exit (reaching it starts state -2), 10 door ([3] 0 closed / 2 open, [4] x offset
    # to its centre column, [6] key kind needed; y = top of its 3x5 tile block), 13 gate ([3] 0
    # closed, 4 opening, 6 open; [4] progress; a 5-tile column at x, rows y-16..y+16), 16 sign
    # ([4] messages index, [8] frames left while shown by the timer).
    FILL = [0, -500, -500, 0, 0, 0, 0, 0, 0]
    def el(typ, col, row, state=0, value=0, mode=0, count=0):
        return [typ] + list(stand(col, row)) + [state, value, 0, mode, 0, count]
    gate = lambda col: [13, 8 * col + 4, 8 * (F + 5) + 4, 0, 0, 0, 0, 0, 0]  # rows F+3..F+7
    door = [10, 8 * (DOOR + 3) + 4, 8 * (C - 5), 0, -16, 0, 1, 0, 0]
    base = [el(7, c + 10, F, 0, -1, -1), el(16, c + 4, F, 0, SIGN + L - 1), FILL, el(1, c + 7, F, 0, 1),
            el(2, c + 22, F, 0, 16), el(6, c + 25, F, 0, 1), door, FILL, FILL, FILL,
            el(4, c + 16, F, 1, 12), el(5, c + 19, F, 1, 12)]   # weapon slots 10 and 11
    if L == 2:
        base[0] = el(7, lift - 3, F, 0, -1, 0)             # halts the lift (platform 0)
    elif L == 3:
        base[0] = el(7, X2 + 11, B, 0, 19, -1)
        base += [FILL] * 7 + [gate(gates[0]), FILL,
                              el(7, X2 + 15, B, 0, 22, -1), gate(gates[1])]
    elif L == 4:
        base[0] = el(7, c + 10, F, 0, 2, -1)
        base[2] = [3, 8 * (c + 13) + 4, 8 * C, 0, 14, 0, 2, 0, 0]   # extends from floor C to A
    elif L == 5:
        base[0] = FILL
        base += [FILL] * 3 + [el(7, X2 + 11, B, 0, 16, -1), gate(gates[0])]
    exit_ = el(8, EXIT, C)
    if L == 6:  # no timer; weapon slots are elements 1 and 2
        elements = [base[1], base[10], base[11], base[3], base[4], base[5], door, exit_]
    else:       # the timer follows element count-2
        elements = base + [[16, -500, -500, 0, TIMER_TEXT, 0, 0, 0, 100], exit_]
    # Platform record (7): [0] kind 0 (vertical lift), [1] x of the shaft centre, [2] reference y,
    # [3] run state (24 = running, what applyLevelRules restores on level 2; 0 = halted),
    # [4] travel in px, [5] signed phase -[4]..[4], [6] 1 = holds the player up. The player's
    # anchor rests at [2]+|[5]|-4 (probeDistance), so the deck top is [2]+|[5]|+20: floor A at
    # |[5]| = [4], floor C at [5] = 0. It starts at the bottom.
    platforms = [[0, 8 * lift + 4, 8 * C - 20, 24, 8 * (F - C), -8 * (F - C), 1]]
    notes = dict(start=(ax, ay), floorA=F, floorB=B, floorC=C, ledge=(X1, F - 6), ladder=(X2 + 1, C, B - 1),
                 lift=(lift, C, F), box=(box, F - 3), slide=(c + 35, c + 40), spikes=(X2 + 19, X2 + 21, B),
                 gates=gates, door=(DOOR, DOOR + 2, C - 5, C - 1), exit=(EXIT, C))
    return t, enemies, boxes, elements, platforms, notes

def map7():
    # Cut-scene and tutorial stage: 128 wide (the tutorial rewrites cells 3722..3729, row 29
    # columns 10..17, between 486 and 448), floor of tile 448 on rows 29..31, walls at both ends.
    t = [[AIR] * 128 for _ in range(32)]
    for r in range(32):
        t[r][0] = t[r][127] = SOLID
        if r >= 29:
            t[r] = [SOLID] * 128
    return t

def map_bytes(t):
    w, h = len(t[0]), len(t)
    cells = [v & 0xffff for row in t for v in row]
    return bytes([w.bit_length() - 1, h.bit_length() - 1]) + struct.pack('>%dH' % len(cells), *cells)

def ossb(levels):
    def table(rows):
        return struct.pack('b', len(rows)) + b''.join(
            struct.pack('b', len(r)) + struct.pack('>%dh' % len(r), *r) for r in rows)
    def bytelist(rows):
        return bytes([len(rows)]) + b''.join(bytes([len(r)]) + bytes(v & 0xff for v in r) for r in rows)
    # List 1: player animation rows, indexed by action: 6 frames (palette-0 sprite ids) + ticks per
    # frame. Lengths reach the ticks the code waits for (9: 20, 17/18: 21, 25: 30, 26: 36,
    # 27: 56, 28: 9, 29: 13, 4: 13); row 4 (hanging on a ledge) keeps frame 46.
    anim = {0: ([0] * 6, 4), 1: ([1, 2, 3, 4, 5, 6], 3), 2: ([7, 8, 5, 6, 7, 8], 2), 3: ([9] * 6, 4),
            4: ([46] * 6, 3), 5: ([13, 14] * 3, 2), 9: ([22, 23, 24, 25, 26, 0], 4),
            14: ([9, 9, 9, 9, 12, 12], 3), 15: ([40, 41, 42, 43, 40, 41], 3),
            16: ([44, 45, 46, 47, 48, 0], 3), 17: ([29, 30, 31, 32, 33, 29], 4),
            18: ([29, 30, 31, 32, 33, 29], 4), 19: ([14, 15, 16, 14, 15, 16], 3),
            20: ([14, 15, 16, 14, 15, 16], 3), 21: ([27, 28, 28, 46, 0, 0], 3), 24: ([27] * 6, 3),
            25: ([22, 23, 24, 25, 26, 26], 6), 26: ([33, 34, 34, 34, 35, 36], 7),
            27: ([33, 34, 35, 36, 37, 38], 10), 28: ([0, 1] * 3, 2), 29: ([27, 27, 27, 27, 28, 28], 3),
            33: ([13, 14] * 3, 2)}
    rows1 = []
    for a in range(34):
        frames, ticks = anim.get(a, ([16, 17, 18, 19, 20, 21], 3))  # attacks 6-8, 10-12, 30-32, ...
        rows1.append(frames + [ticks])
    rows2 = [[30, 24, 46, 8]] * 43                       # weapon-1 line x1,y1,x2,y2 (x from 24)
    # List 3 (EnemyManager.sequenceData): the enemy animation of each state, in the same
    # "frames..., ticks" form, frames as offsets from the enemy's first sprite [10]:
    # 0 guard, 1 walk, 2 attack (the blow lands on its third frame), 3 hurt, 4 dying
    rows3 = [[0, 1, 6], [2, 3, 4, 4], [5, 6, 7, 4], [8, 9, 4], [10, 11, 8]]
    rows4 = [[28, 20, 34, 12, 34, 12, 40, 18, 28, 20, 40, 18, 30, 16, 36, 16,
              32, 14, 32, 22, 29, 21, 33, 13, 35, 13, 39, 19, 31, 17, 37, 17]] * 26  # nunchaku
    # Table sizes (rows, columns): enemies, boxes, elements, platforms, level-2 extra table
    head = bytes([4, 14, 2, 16, 25, 9, 2, 7, 1, 8])
    head += bytelist(rows1) + bytelist(rows2) + bytelist(rows3) + bytelist(rows4)
    blocks, offs = b'', []
    for L in range(1, 8):
        en, bx, el, pl, ex = levels[L]
        offs.append(len(head) + len(blocks))
        blocks += table(en) + table(bx) + table(el) + table(pl) + (table(ex) if L == 2 else b'')
    return struct.pack('>7i', *offs) + head + blocks

def maps_and_objects():
    levels, notes = {}, {}
    for L in range(1, 7):
        t, en, bx, el, pl, n = level(L)
        write(str(L), map_bytes(t))
        # Level 2's extra table: a steam vent on floor A (8 fields): [0] 0, [1] x, [2] y,
        # [3] period, [4] frames it blows, [5] phase, [6] damage, [7] half width
        vent = [[0, 8 * (n['start'][0] // 8 + 13) + 4, 8 * n['floorA'] - 21, 60, 20, 0, 5, 10]]
        levels[L], notes[L] = (en, bx, el, pl, vent if L == 2 else []), n
    write('7', map_bytes(map7()))
    levels[7] = ([], [], [[0, -500, -500, 0, 0, 0, 0, 0, 0]] * 2, [], [])
    write('ossb', ossb(levels))
    return levels, notes

if __name__ == '__main__':
    os.makedirs(OUT, exist_ok=True)
    sprites(); images(); strings(); cutscenes(); sounds()
    levels, notes = maps_and_objects()
    for name in WRITTEN:
        print('%-6s %6d bytes' % (name, os.path.getsize(os.path.join(OUT, name))))
    for L in notes:  # tile (column, row) positions of the layout, for reference
        print('level %d:' % L, ', '.join('%s %s' % kv for kv in notes[L].items()))
