<?php
// Cerca il testo della richiesta (?q=...) nelle pagine del sito ed elenca quelle che lo contengono.
$q = isset($_GET['q']) ? trim($_GET['q']) : '';
?>
<!DOCTYPE html>
<html lang="it">
<head>
<meta charset="utf-8"/>
<title>Cerca</title>
</head>
<body>
<h1>Cerca</h1>
<form action="cerca.php" method="get">
<input type="text" name="q" value="<?php echo htmlspecialchars($q); ?>"/> <button type="submit">cerca</button>
</form>
<p><a href="index.html">indice</a></p>
<?php
if ($q !== '') {
    $trovate = array();
    $it = new RecursiveIteratorIterator(new RecursiveDirectoryIterator(__DIR__, FilesystemIterator::SKIP_DOTS));
    foreach ($it as $file) {
        if (preg_match('/\.x?html$/', $file->getFilename())) {
            $testo = strip_tags(file_get_contents($file->getPathname()));
            if (stripos(html_entity_decode($testo, ENT_QUOTES, 'UTF-8'), $q) !== false) {
                $trovate[] = substr($file->getPathname(), strlen(__DIR__) + 1);
            }
        }
    }
    sort($trovate);
    echo '<ul>';
    foreach ($trovate as $pagina) {
        echo '<li><a href="' . htmlspecialchars($pagina) . '">' . htmlspecialchars($pagina) . '</a></li>';
    }
    echo '</ul>';
    if (count($trovate) == 0) {
        echo '<p>Nessuna pagina contiene &quot;' . htmlspecialchars($q) . '&quot;.</p>';
    }
}
?>
</body>
</html>
