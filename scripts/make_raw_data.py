#!/usr/bin/env python3
"""Makes the app's bundled data files in src/main/res/raw:
- meishi.zip: a zip holding meishij8.db, the offline recipe database that DatabaseHelper2 unzips
  and RecipeDao / DishDbMapper query (tables recipe and newsclass);
- alarm.wav: a 0.3 s sine tone for the cooking alarm.
Run from the repository root: python3 scripts/make_raw_data.py
"""
import io, json, math, os, sqlite3, struct, tempfile, urllib.parse, wave, zipfile

RAW = os.path.join('src', 'main', 'res', 'raw')

RECIPE_COLUMNS = """id INTEGER PRIMARY KEY, title TEXT, onclick TEXT, href TEXT, classname TEXT,
 bclassname TEXT, fclassname TEXT, kouwei TEXT, gongyi TEXT, make_time TEXT, make_time_num INTEGER,
 make_diff TEXT, make_pretime TEXT, make_amount TEXT, step INTEGER, titlepic TEXT, smalltext TEXT,
 is_recipe INTEGER, author TEXT, newsphoto TEXT, newsphoto_h INTEGER, liaos TEXT, zuofa TEXT, tips TEXT,
 yyxx TEXT, video TEXT, kitchen_ware TEXT, lastdotime TEXT, rate TEXT, share_image_url TEXT,
 share_image_url_p TEXT, comment_num TEXT, share_num TEXT, fav_num TEXT, is_zan TEXT, scene TEXT, tools TEXT"""

# (id, title, classname, bclassname, kouwei, gongyi, make_time, make_time_num, step, scene, tools,
#  description, main ingredients, seasonings, steps)
RECIPES = [
    (1001, '西红柿炒鸡蛋', '热菜', '菜谱大全', '酸甜味', '炒', '<10分钟', 2, 4, '20004', '20007',
     '家常快手菜，酸甜下饭。', [('西红柿', '2个'), ('鸡蛋', '3个')], [('盐', '适量'), ('白糖', '1小勺')],
     ['鸡蛋打散，西红柿切块。', '热油炒鸡蛋，盛出。', '炒西红柿出汁。', '倒回鸡蛋，加盐和糖翻匀。']),
    (1002, '红烧排骨', '热菜', '菜谱大全', '咸鲜味', '烧', '<60分钟', 5, 6, '20005', '20007',
     '酱香浓郁的红烧排骨。', [('排骨', '500克')], [('生抽', '2勺'), ('冰糖', '10克')],
     ['排骨焯水。', '炒糖色。', '下排骨翻炒上色。', '加水没过排骨。', '小火炖40分钟。', '大火收汁。']),
    (1003, '凉拌黄瓜', '凉菜', '菜谱大全', '蒜香味', '拌', '<5分钟', 1, 3, '20004', '',
     '清爽开胃的凉菜。', [('黄瓜', '2根')], [('蒜', '3瓣'), ('醋', '1勺')],
     ['黄瓜拍碎切段。', '蒜切末。', '加调料拌匀。']),
    (1004, '麻婆豆腐', '川菜', '中华菜系', '麻辣味', '烧', '<30分钟', 4, 5, '', '20007',
     '麻辣鲜香的川味豆腐。', [('豆腐', '1块'), ('牛肉末', '50克')], [('豆瓣酱', '1勺'), ('花椒粉', '适量')],
     ['豆腐切块焯水。', '炒香牛肉末。', '加豆瓣酱炒出红油。', '下豆腐加水烧5分钟。', '勾芡撒花椒粉。']),
    (1005, '小米粥', '早餐', '每日三餐', '家常味', '煮', '<60分钟', 5, 2, '', '20010',
     '养胃的早餐粥。', [('小米', '100克')], [],
     ['小米淘洗干净。', '加水小火煮40分钟。']),
]

NEWSCLASS = [('热菜', '菜谱大全'), ('凉菜', '菜谱大全'), ('素菜', '菜谱大全'), ('川菜', '中华菜系'),
             ('粤菜', '中华菜系'), ('北京小吃', '中华小吃'), ('早餐', '每日三餐')]


def make_db(path):
    db = sqlite3.connect(path)
    db.execute('CREATE TABLE recipe(%s)' % RECIPE_COLUMNS)
    db.execute('CREATE TABLE newsclass(id INTEGER PRIMARY KEY, name TEXT, bclassname TEXT)')
    for (rid, title, cls, bcls, kouwei, gongyi, mt, mtn, step, scene, tools, desc, main, season,
         steps) in RECIPES:
        liaos = {'list': [{'title': n, 'num': q, 'is_c': '0', 'id': ''} for n, q in main],
                 'list_t': [{'title': n, 'unit': q, 'is_c': '0'} for n, q in season],
                 'list_f': []}
        zuofa = [{'d': s, 'i': '', 'shicai': ''} for s in steps]
        author = {'user_id': '1', 'user_name': '美食小编', 'avatar': '', 'l': '1', 't': '2016-01-01',
                  'if_v': '0'}
        row = {
            'id': rid, 'title': title, 'onclick': str(100 + rid % 100), 'href': '', 'classname': cls,
            'bclassname': bcls, 'fclassname': '', 'kouwei': kouwei, 'gongyi': gongyi,
            'make_time': mt, 'make_time_num': mtn, 'make_diff': '初级入门', 'make_pretime': '10分钟',
            'make_amount': '2人份', 'step': step,
            'titlepic': 'http://images.recipes.example/recipe/%d.jpg' % rid,
            # smalltext is stored URL-encoded: the reader URL-decodes it.
            'smalltext': urllib.parse.quote(desc), 'is_recipe': 1,  # 1 a recipe, 0 an article
            'author': json.dumps(author, ensure_ascii=False), 'newsphoto': '', 'newsphoto_h': 0,
            'liaos': json.dumps(liaos, ensure_ascii=False), 'zuofa': json.dumps(zuofa, ensure_ascii=False),
            'tips': '[]', 'yyxx': '', 'video': '', 'kitchen_ware': '[]', 'lastdotime': '1451606400',
            'rate': '4.5', 'share_image_url': '', 'share_image_url_p': '', 'comment_num': '0',
            'share_num': '0', 'fav_num': '0', 'is_zan': '0', 'scene': scene, 'tools': tools,
        }
        cols = ','.join(row)
        db.execute('INSERT INTO recipe(%s) VALUES (%s)' % (cols, ','.join('?' * len(row))),
                   list(row.values()))
    db.executemany('INSERT INTO newsclass(name, bclassname) VALUES (?, ?)', NEWSCLASS)
    db.commit()
    db.execute('VACUUM')
    db.close()


def make_zip(db_path, zip_path):
    info = zipfile.ZipInfo('meishij8.db', date_time=(2016, 1, 1, 0, 0, 0))
    info.compress_type = zipfile.ZIP_DEFLATED
    with zipfile.ZipFile(zip_path, 'w') as z, open(db_path, 'rb') as f:
        z.writestr(info, f.read())


def make_alarm(path, seconds=0.3, freq=880, rate=8000):
    with wave.open(path, 'wb') as w:
        w.setnchannels(1)
        w.setsampwidth(2)
        w.setframerate(rate)
        n = int(seconds * rate)
        w.writeframes(b''.join(struct.pack('<h', int(12000 * math.sin(2 * math.pi * freq * i / rate)))
                               for i in range(n)))


if __name__ == '__main__':
    os.makedirs(RAW, exist_ok=True)
    with tempfile.TemporaryDirectory() as tmp:
        db_path = os.path.join(tmp, 'meishij8.db')
        make_db(db_path)
        make_zip(db_path, os.path.join(RAW, 'meishi.zip'))
    if not os.path.exists(os.path.join(RAW, 'alarm.wav')):  # the recipe part ships its own
        make_alarm(os.path.join(RAW, 'alarm.wav'))
