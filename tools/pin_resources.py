#!/usr/bin/env python3
"""Writes res/values/public.xml (every shipped resource pinned to its number in the committed
R.java) and res/values/ids.xml (every @+id declared, so that aapt can pin it).
Run from the repository root after adding or removing resources; the build unpacks the
cropper's res/ into target/aar/cropper/res, which is read too when present."""
import os, re, sys

R_JAVA = 'src/main/java/com/prinotix/znjxpt/R.java'
RES_DIRS = ['src/main/res', 'target/aar/cropper/res']
VALUES_TAGS = {'string': 'string', 'color': 'color', 'dimen': 'dimen', 'style': 'style',
	'string-array': 'array', 'integer-array': 'array', 'array': 'array', 'bool': 'bool',
	'integer': 'integer', 'plurals': 'plurals'}

numbers, kind = {}, None
for line in open(R_JAVA, encoding='utf-8'):
	m = re.search(r'static final class (\w+)', line)
	if m:
		kind = m.group(1)
	m = re.search(r'static final int (\w+)=(0x[0-9a-f]+);', line)
	if m and kind != 'styleable':
		numbers[(kind, m.group(1))] = m.group(2)

shipped, new_ids = set(), set()
for res in RES_DIRS:
	if not os.path.isdir(res):
		continue
	for folder in sorted(os.listdir(res)):
		kind = folder.split('-')[0]
		for name in sorted(os.listdir(os.path.join(res, folder))):
			path = os.path.join(res, folder, name)
			text = open(path, encoding='utf-8', errors='ignore').read() if not name.endswith(('.png', '.jpg', '.ogg', '.mp3')) else ''
			new_ids.update(re.findall(r'@\+id/(\w+)', text))
			if kind != 'values':
				shipped.add((kind, name.split('.')[0]))
				continue
			if name in ('public.xml', 'ids.xml'):
				continue
			# attr enum and flag values are ids too
			shipped.update(('id', n) for n in re.findall(r'<(?:enum|flag) name="(\w+)"', text))
			for tag, n in re.findall(r'<([\w-]+)[^>]*?\sname="([\w.]+)"', text):
				if tag in VALUES_TAGS:
					shipped.add((VALUES_TAGS[tag], n))
				elif tag == 'attr' and not n.startswith('android:'):
					shipped.add(('attr', n))
				elif tag == 'item' and re.search(r'<item[^>]*type="id"[^>]*name="%s"' % n, text):
					new_ids.add(n)
shipped.update(('id', n) for n in new_ids)

values = 'src/main/res/values'
with open(os.path.join(values, 'ids.xml'), 'w', encoding='utf-8') as f:
	f.write('<?xml version="1.0" encoding="utf-8"?>\n<resources>\n')
	for n in sorted(new_ids):
		f.write('\t<item type="id" name="%s" />\n' % n)
	f.write('</resources>\n')
with open(os.path.join(values, 'public.xml'), 'w', encoding='utf-8') as f:
	f.write('<?xml version="1.0" encoding="utf-8"?>\n<resources>\n')
	for kind, n in sorted(shipped):
		number = numbers.get((kind, n.replace('.', '_')))
		if number:
			f.write('\t<public type="%s" name="%s" id="%s" />\n' % (kind, n, number))
		else:
			print('not in R.java, left unpinned: %s/%s' % (kind, n), file=sys.stderr)
	f.write('</resources>\n')
